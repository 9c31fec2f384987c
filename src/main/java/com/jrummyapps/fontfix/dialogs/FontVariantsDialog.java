/*
 * Lists every variant of one font, sorted by weight and style, and opens the preview screen on the
 * variant the user taps. The FontInfo comes in through the fragment arguments. Each key of its
 * variants map becomes a VariantItem holding a weight and display name from SystemFontUtils and an
 * italic flag taken from the key's suffix. The sorted array is shared by the adapter, which draws
 * the rows, and the click listener, which maps a position back to its variant key.
 */
package com.jrummyapps.fontfix.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.Html;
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
import com.jrummyapps.fontfix.utils.SystemFontUtils;

import java.util.Arrays;
import java.util.Comparator;

public class FontVariantsDialog extends DialogFragment {

  public static void show(Activity activity, FontInfo info) {
    FontVariantsDialog dialog = new FontVariantsDialog();
    Bundle args = new Bundle();
    args.putParcelable("font_info", info);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "FontVariantsDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final FontInfo info = getArguments().getParcelable("font_info");
    Typeface typeface;
    // Same title typeface fallback as the long-press menu: the installed file, then the preview
    // file, then the platform default.
    if (info.getFontFile().exists()) typeface = TypefaceCache.loadFileTypeface(info.getFontFile());
    else if (info.getPreviewFontFile().exists())
      typeface = TypefaceCache.loadFileTypeface(info.getPreviewFontFile());
    else typeface = Typeface.DEFAULT;
    // The array is sized from the map and filled in the map's key order; because it is sorted
    // afterwards, that order does not affect what is shown.
    final VariantItem[] variants = new VariantItem[info.variants.size()];
    int i = 0;
    for (String variant : info.variants.keySet()) {
      // Only a key that ends in "italic" is marked italic; any other key is upright. The weight
      // and its display name come from SystemFontUtils, not from this loop.
      boolean isItalic = variant.endsWith("italic");
      int weight = SystemFontUtils.parseWeight(variant);
      String weightName = SystemFontUtils.weightName(weight);
      variants[i] = new VariantItem(R.drawable.ic_font_box_white_24dp, variant, weightName, weight, isItalic);
      i++;
    }
    // Order by weight, with the upright style before the italic one
    Arrays.sort(variants, new Comparator() {
      @Override
      public int compare(Object variant1, Object variant2) {
        // The raw Comparator hands over Objects, so they are cast; the array holds only
        // VariantItems.
        return compareVariants((VariantItem) variant1, (VariantItem) variant2);
      }

      // Weight is compared first, so a 300-weight italic sorts before a 400-weight upright. At
      // equal weight, 400 upright comes before 400 italic. Zero is returned only when weight and
      // italic flag both match.
      public int compareVariants(VariantItem variant1, VariantItem variant2) {
        if (variant1.weight < variant2.weight) return -1;
        else if (variant1.weight > variant2.weight) return 1;
        else if (variant1.italic && !variant2.italic) return 1;
        else if (!variant1.italic && variant2.italic) return -1;
        return 0;
      }
    });
    // The adapter gets the same sorted array the click listener indexes, so `which` points at the
    // row that was tapped.
    VariantAdapter adapter = new VariantAdapter(variants);
    return new AlertDialog.Builder(getActivity())
      .setTitle(SystemFontUtils.createTypefaceSpan(typeface, info.name))
      .setAdapter(adapter, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // The preview opens on the tapped row's variant key, not on the font's preferred
          // variant.
          FontPreviewActivity.start(getActivity(), info, variants[which].variant);
          dialog.dismiss();
        }
      })
      .setPositiveButton(R.string.close, null)
      .create();
  }

  /**
   * One list row: the icon resource, the variant key passed on to the preview, the weight name
   * shown as the title, and the two sort keys.
   */
  static class VariantItem {
    final int iconRes;
    final String variant;
    final String title;
    final int weight;
    final boolean italic;

    public VariantItem(int icon, String variant, String title, int weight, boolean italic) {
      iconRes = icon;
      this.variant = variant;
      this.title = title;
      this.weight = weight;
      this.italic = italic;
    }
  }

  private final class VariantAdapter extends BaseAdapter {

    /**
     * One icon provider is fetched per adapter and reused for every row.
     */
    private final IconProvider iconLoader = IconProviders.getInstance().getProvider();

    private final VariantItem[] items;

    VariantAdapter(VariantItem[] items) {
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

    public VariantItem getItemAt(int position) {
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

      VariantItem item = getItemAt(position);

      // The title goes through Html.fromHtml, so an italic row shows the weight name followed by
      // an italic "(Italic)" marker.
      holder.getTextView(R.id.title).setText(Html.fromHtml(item.title + (item.italic ? " (<i>Italic</i>)" : "")));
      holder.setImageDrawable(R.id.image, iconLoader.createDrawable(item.iconRes, ThemeManager.getInstance().getIconColor(), -1));
      return convertView;
    }
  }
}
