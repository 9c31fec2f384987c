/*
 * Shows a long-press action menu for one font. The static helper puts the FontInfo into the
 * fragment arguments, and onCreateDialog reads it back, picks a typeface for the title and builds
 * a list of actions that an inner adapter draws. Tapping an action toggles the favorite state,
 * opens the preview screen or opens the variants dialog, then closes the menu. The adapter and the
 * click listener share one action array, so a list position means the same action in both.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.files.icons.IconProvider;
import com.jrummyapps.android.files.icons.IconProviders;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.android.viewholder.CachedViewHolder;
import com.jrummyapps.fontfix.activities.FontPreviewActivity;
import com.jrummyapps.fontfix.models.FontInfo;
import com.jrummyapps.fontfix.utils.FontFavorites;
import com.jrummyapps.fontfix.utils.SystemFontUtils;

public class FontItemLongClickDialog extends DialogFragment {

  /**
   * The FontInfo goes into the arguments bundle rather than a field, so it is still there when the
   * framework recreates the fragment; the tag names the instance in the fragment manager.
   */
  public static void show(Activity activity, FontInfo info) {
    FontItemLongClickDialog dialog = new FontItemLongClickDialog();
    Bundle args = new Bundle();
    args.putParcelable("font_info", info);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FontItemLongClickDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final FontInfo info = getArguments().getParcelable("font_info");
    Typeface typeface;
    // Fallback chain for the title typeface: the installed font file, else the preview file, else
    // the platform default, so the title has a typeface even when neither file is on disk.
    if (info.getFontFile().exists()) typeface = TypefaceCache.loadFileTypeface(info.getFontFile());
    else if (info.getPreviewFontFile().exists())
      typeface = TypefaceCache.loadFileTypeface(info.getPreviewFontFile());
    else typeface = Typeface.DEFAULT;
    // The favorite label is chosen once, from the state when the menu opens; every tap dismisses
    // the menu, so the label is not shown again after it goes stale.
    int labelFavorite = R.string.favorite;
    if (FontFavorites.getInstance().isFavorite(info)) {
      labelFavorite = R.string.unfavorite;
    }
    final ActionItem[] items;
    // The variants action appears only with two or more variants; with one or none the list holds
    // just preview and favorite.
    if (info.variants.size() > 1) {
      items = new ActionItem[]{
        new ActionItem(R.string.preview, R.drawable.ic_open_in_new_white_24dp),
        new ActionItem(labelFavorite, R.drawable.ic_heart_white_24dp),
        new ActionItem(R.string.variants, R.drawable.ic_font_box_white_24dp)
      };
    } else {
      items = new ActionItem[]{
        new ActionItem(R.string.preview, R.drawable.ic_open_in_new_white_24dp),
        new ActionItem(labelFavorite, R.drawable.ic_heart_white_24dp)
      };
    }
    ActionAdapter adapter = new ActionAdapter(items);
    return new AlertDialog.Builder(getActivity())
      .setTitle(SystemFontUtils.createTypefaceSpan(typeface, info.name))
      .setAdapter(adapter, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Dispatch is by label resource, not by position, so the order of the array can change
          // freely. Both favorite labels share one branch, which asks FontFavorites again instead
          // of trusting the label.
          switch (items[which].labelRes) {
            case R.string.favorite:
            case R.string.unfavorite:
              if (FontFavorites.getInstance().isFavorite(info)) {
                FontFavorites.getInstance().removeFavorite(info);
              } else {
                FontFavorites.getInstance().addFavorite(info);
              }
              break;
            case R.string.preview:
              // The preview opens on the variant that FontInfo reports as preferred, not on a
              // variant the user picked.
              FontPreviewActivity.start(getActivity(), info, info.getPreferredVariant());
              break;
            case R.string.variants:
              FontVariantsDialog.show(getActivity(), info);
              break;
          }
          // Every action closes this menu, including the variants action, which opens its own
          // dialog.
          dialog.dismiss();
        }
      })
      .setPositiveButton(R.string.close, null)
      .create();
  }

  /**
   * One menu row: a string resource and a drawable resource. labelRes is also the key the click
   * switch dispatches on, so two rows with the same label would run the same action.
   */
  static class ActionItem {
    final int labelRes;
    final int iconRes;

    ActionItem(int labelRes, int iconRes) {
      this.labelRes = labelRes;
      this.iconRes = iconRes;
    }
  }

  /**
   * List adapter over the fixed action array; each row's position is also its id.
   */
  private final class ActionAdapter extends BaseAdapter {

    /**
     * One icon provider is fetched per adapter and reused for every row.
     */
    private final IconProvider iconLoader = IconProviders.getInstance().getProvider();

    private final ActionItem[] items;

    ActionAdapter(ActionItem[] items) {
      this.items = items;
    }

    @Override
    public int getCount() {
      return items.length;
    }

    @Override
    public Object getItem(int position) {
      return getItemAt(position);
    }

    public ActionItem getItemAt(int position) {
      return items[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      CachedViewHolder holder;
      // A row is inflated only when no recycled view is offered; a recycled row gets its holder
      // back from the view's tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dp_list_item_iconic, parent, false);
        holder = new CachedViewHolder(convertView);
      } else {
        holder = (CachedViewHolder) convertView.getTag();
      }

      ActionItem item = getItemAt(position);

      holder.setText(R.id.title, item.labelRes);
      holder.setImageDrawable(R.id.image, iconLoader.createDrawable(item.iconRes, ThemeManager.getInstance().getIconColor(), -1));
      return convertView;
    }
  }
}
