/*
 * Adapter over a list of colour themes, one cell per theme inflated from a layout with a title and
 * an accent view. The title shows the theme name on its primary colour, prefixed with a check mark
 * when isSelected finds the theme matches the stored ThemeManager settings. The accent view is
 * filled with the accent colour.
 */
package com.jrummyapps.android.preferences.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jrummyapps.android.R;
import com.jrummyapps.android.theme.ColorTheme;
import com.jrummyapps.android.util.ColorUtils;

import java.util.ArrayList;

/**
 * The colour themes to pick from: each cell shows the theme's name on its primary colour, with
 * its accent colour below, and a check mark on the theme in use.
 */
public class ColorPaletteAdapter extends BaseAdapter {

  private final Context context;
  private final ArrayList<ColorTheme> themes;

  public ColorPaletteAdapter(Context context, ArrayList<ColorTheme> themes) {
    this.context = context;
    this.themes = themes;
  }

  @Override
  public int getCount() {
    return themes.size();
  }

  @Override
  public Object getItem(int position) {
    return themes.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Inflated only when no recycled view is given; every field is set below on each call, so a
    // reused cell never keeps another theme's text or colours.
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.list_item_color_theme, parent, false);
    }
    ColorTheme theme = themes.get(position);
    TextView name = (TextView) convertView.findViewById(R.id.title);
    // isSelected reads the stored settings on each bind, so the check mark moves after apply once
    // the list is redrawn.
    name.setText(theme.isSelected() ? "\u2713 " + theme.name : theme.name);
    name.setBackgroundColor(theme.primaryColor);
    // White text on primary colours that ColorUtils judges dark at a threshold of 0.6, black text
    // otherwise, to keep the name readable.
    name.setTextColor(ColorUtils.isDarkColor(theme.primaryColor, 0.6) ? Color.WHITE : Color.BLACK);
    convertView.findViewById(R.id.accent).setBackgroundColor(theme.accentColor);
    return convertView;
  }
}
