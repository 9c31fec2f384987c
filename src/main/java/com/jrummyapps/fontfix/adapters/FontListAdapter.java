/*
 * Lists FontInfo entries as rows with a preview image from Picasso, the font name and an optional
 * install button. setFonts replaces the list and decides, for all rows at once, whether the button
 * shows. Pressing the button starts a FontDetailsLoader in LIST mode for that row's font and its
 * preferred variant. Rows are recycled through a CachedViewHolder kept as the view's tag.
 */
package com.jrummyapps.fontfix.adapters;

import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.viewholder.CachedViewHolder;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontDetailsLoader;
import com.jrummyapps.fontfix.utils.FontPreviewLoader;
import com.jrummyapps.fontfix.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FontListAdapter extends BaseAdapter {

    private final ArrayList<FontInfo> fonts = new ArrayList<>();

    /**
     * Applies to every row and changes only through setFonts.
     */
    private boolean showInstallButton = false;

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return getFont(position);
    }

    public FontInfo getFont(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CachedViewHolder holder;
        if (convertView == null) {
            ThemeManager tm = ThemeManager.getInstance(parent.getContext());

            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font, parent, false);
            holder = new CachedViewHolder(convertView);

            // The image background is registered with the theme manager only on Android M and
            // later, and only when a row is inflated.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tm.addThemedDrawable(holder.findImageView(R.id.image).getBackground());
            }

        } else {
            holder = (CachedViewHolder) convertView.getTag();
        }

        final FontInfo font = getFont(position);

        ImageView image = holder.findView(R.id.image);
        TextView fontName = holder.findView(R.id.font_name);
        TextView install = holder.findView(R.id.install_now);

        fontName.setText(font.name);

        // Both branches set visibility because a recycled row may come from a bind made with the
        // other setting.
        if (showInstallButton) {
            install.setVisibility(View.VISIBLE);
            ViewUtils.setDrawableBackground(install, R.drawable.package_green_bg, true);
            // In this branch the typeface is loaded from the assets again on every bind.
            install.setTypeface(Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/nunito_bold.ttf"));
            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click uses the font captured at bind time, so a recycled row's button
                    // acts on the font it now shows.
                    new FontDetailsLoader(font, font.getPreferredVariant(), FontDetailsLoader.LoadMode.LIST).start();
                }
            });
        } else {
            install.setVisibility(View.GONE);
        }

        // The small preview url fills the image, and Picasso replaces any load still pending for
        // this recycled ImageView.
        Picasso.with(parent.getContext())
                .load(font.getSmallPreviewUrl())
                .into(image);

        FontPreviewLoader.load(font, fontName);

        return convertView;
    }

    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<FontInfo> getFonts() {
        return fonts;
    }

    /**
     * Copies the fonts and stores the flag. A null list throws NullPointerException after the old
     * fonts are cleared.
     */
    public void setFonts(ArrayList<FontInfo> fonts, boolean showInstallButton) {
        this.fonts.clear();
        this.fonts.addAll(fonts);
        this.showInstallButton = showInstallButton;
    }
}
