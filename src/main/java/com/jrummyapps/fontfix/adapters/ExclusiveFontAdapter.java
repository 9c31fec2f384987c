/*
 * Shows FontInfo entries as single TextView rows holding each font name. FontPreviewLoader is
 * given each row's font and view. The list is set at construction or through setFonts.
 */
package com.jrummyapps.fontfix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontPreviewLoader;

import java.util.ArrayList;

public class ExclusiveFontAdapter extends BaseAdapter {

    private final ArrayList<FontInfo> fonts = new ArrayList<>();

    public ExclusiveFontAdapter(ArrayList<FontInfo> fonts) {
        setFonts(fonts);
    }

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
        // A fresh row is inflated on every call and convertView is ignored. The layout's root must
        // be a TextView for the cast below.
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exclusive_font, parent, false);

        FontInfo font = getFont(position);

        TextView fontName = (TextView) convertView;
        fontName.setText(font.name);

        FontPreviewLoader.load(font, fontName);

        return convertView;
    }

    /**
     * A null argument leaves the current list unchanged, so constructing with null gives an empty
     * adapter.
     */
    public void setFonts(ArrayList<FontInfo> fonts) {
        if (fonts != null) {
            this.fonts.clear();
            this.fonts.addAll(fonts);
        }
    }
}
