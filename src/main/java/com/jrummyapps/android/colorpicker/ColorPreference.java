/*
 * A preference that keeps a colour int and shows it as an outlined swatch in its widget. A click
 * opens a dialog with a grid of preset swatches. A pick goes to the change listener first, and
 * only if it accepts does saveValue store, persist and rebind the new colour. The dialog is
 * dismissed after any pick, accepted or not.
 */
package com.jrummyapps.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import com.jrummyapps.android.util.DisplayUtils;
import com.valdaza.font.installer.R;

/**
 * A colour setting: it shows the colour beside its title, and a click opens a grid of preset
 * colours to pick from. A pick that the change listener accepts is saved.
 */
public class ColorPreference extends Preference {

  /**
   * The colours offered in the grid, in display order; setPresets replaces the whole array, which
   * the grid adapter reads when the dialog is open.
   */
  private int[] presets = {
      0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
      0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
      0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFFF4081, 0xFF212121, 0xFF303030,
      0xFFFAFAFA, 0xFFFFFFFF, 0xFF000000
  };

  /**
   * The colour shown in the swatch; black is also the fallback getPersistedInt returns when
   * nothing is persisted yet.
   */
  private int value = Color.BLACK;

  public ColorPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
    setWidgetLayoutResource(R.layout.preference_color_swatch);
  }

  public int[] getPresets() {
    return presets;
  }

  public void setPresets(int[] presets) {
    this.presets = presets;
  }

  /**
   * Stores the colour in the field and in the preferences, then notifyChanged makes the list
   * rebind this preference so onBindView draws the new swatch. It does not consult the change
   * listener; onClick does that before calling it.
   */
  public void saveValue(int color) {
    value = color;
    persistInt(color);
    notifyChanged();
  }

  @Override
  protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
    if (restorePersistedValue) {
      value = getPersistedInt(value);
    }
  }

  @Override
  protected void onBindView(View view) {
    super.onBindView(view);
    // outlined, so that a colour like the background's still shows
    GradientDrawable swatch = new GradientDrawable();
    swatch.setColor(value);
    swatch.setStroke(DisplayUtils.dpToPx(1), Color.GRAY);
    view.findViewById(R.id.color_swatch).setBackground(swatch);
  }

  @Override
  protected void onClick() {
    // Cells are dpToPx(48) square with a sixth of that as spacing; AUTO_FIT fits as many columns
    // as the dialog width allows and spreads the leftover space evenly between them.
    final int size = DisplayUtils.dpToPx(48);
    GridView grid = new GridView(getContext());
    grid.setNumColumns(GridView.AUTO_FIT);
    grid.setColumnWidth(size);
    grid.setVerticalSpacing(size / 6);
    grid.setHorizontalSpacing(size / 6);
    grid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
    grid.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return presets.length;
      }

      @Override
      public Integer getItem(int position) {
        return presets[position];
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled swatch view is reused; the layout params are set on every call because a
        // newly made View has none.
        View swatch = convertView != null ? convertView : new View(parent.getContext());
        swatch.setLayoutParams(new AbsListView.LayoutParams(size, size));
        swatch.setBackgroundColor(presets[position]);
        return swatch;
      }
    });
    final AlertDialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(getTitle())
        .setView(grid)
        .setNegativeButton(android.R.string.cancel, null)
        .show();
    // The click listener is set after show() because it dismisses the dialog, which only exists
    // once the builder has made it.
    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // callChangeListener returns true when no listener is registered, so without a listener
        // every pick is saved.
        if (callChangeListener(presets[position])) {
          saveValue(presets[position]);
        }
        dialog.dismiss();
      }
    });
  }
}
