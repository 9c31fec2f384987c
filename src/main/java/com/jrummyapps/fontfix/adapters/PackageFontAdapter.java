/*
 * Shows FontInfo entries as single TextView rows from the item_package_font layout. Each row gets
 * its font name, and the font and row are handed to FontPreviewLoader.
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

public class PackageFontAdapter extends BaseAdapter {

  private final ArrayList<FontInfo> fonts = new ArrayList<>();

  public PackageFontAdapter(ArrayList<FontInfo> fonts) {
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
    // Rows are not recycled: each call inflates a new row, and that layout's root must be a
    // TextView.
    convertView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_package_font, parent, false);

    FontInfo font = getFont(position);

    TextView fontName = (TextView) convertView;
    fontName.setText(font.name);

    FontPreviewLoader.load(font, fontName);

    return convertView;
  }

  /**
   * A null list is ignored and the existing fonts are kept; a non-null list is copied in.
   */
  public void setFonts(ArrayList<FontInfo> fonts) {
    if (fonts != null) {
      this.fonts.clear();
      this.fonts.addAll(fonts);
    }
  }
}
