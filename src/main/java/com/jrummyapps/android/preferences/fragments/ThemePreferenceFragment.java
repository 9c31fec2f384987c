/*
 * Edits the app's theme colors from a preference screen and applies each change by recreating the
 * activity. onCreate seeds the three color pickers from ThemeManager, adds shades of the primary
 * color to the background presets, and decides whether the navigation-bar toggle is offered.
 * onPreferenceChange writes the new value through the activity's ThemeManager and schedules a
 * recreate 200 ms later, so the host must be a BaseActivity. Subclasses can supply another
 * preference XML by overriding getPreferencesResource.
 */
package com.jrummyapps.android.preferences.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.jrummyapps.android.colorpicker.ColorPreference;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.resources.R;
import com.jrummyapps.android.preferences.activities.ColorPaletteChooserActivity;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.theme.tint.ThemeBuilder;

public class ThemePreferenceFragment extends PreferenceFragment
    implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
  private Preference applicationTheme;
  private ColorPreference primaryColor;
  private ColorPreference accentColor;
  private ColorPreference backgroundColor;
  private TwoStatePreference colorNavigationBar;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The resource comes from an overridable method, so any replacement XML must keep the same
    // keys and preference types, or the casts and setters below fail.
    addPreferencesFromResource(getPreferencesResource());

    applicationTheme = findPreference("application_theme");
    primaryColor = (ColorPreference) findPreference("primary_color");
    accentColor = (ColorPreference) findPreference("accent_color");
    backgroundColor = (ColorPreference) findPreference("background_color");
    colorNavigationBar = (TwoStatePreference) findPreference("color_navigation_bar");

    ThemeManager themeManager = ThemeManager.get(getActivity());
    // The background presets are extended before the stored colors are saved into the pickers.
    updatePalette(themeManager);
    // Seeds the pickers with ThemeManager's current colors so they show the active theme.
    primaryColor.saveValue(themeManager.getPrimaryColor());
    accentColor.saveValue(themeManager.getAccentColor());
    backgroundColor.saveValue(themeManager.getBackgroundColor());

    primaryColor.setOnPreferenceChangeListener(this);
    accentColor.setOnPreferenceChangeListener(this);
    backgroundColor.setOnPreferenceChangeListener(this);
    applicationTheme.setOnPreferenceClickListener(this);

    ThemeBuilder theme = new ThemeBuilder(getActivity());
    // The toggle is offered only on KitKat or later on a device with a navigation bar. It stays
    // enabled only when the primary color is dark at the 0.75 threshold; a light primary leaves it
    // visible but disabled, with no listener.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && theme.hasNavigationBar()) {
      if(ThemeManager.isDarkColor(themeManager.getPrimaryColor(), 0.75)) {
        colorNavigationBar.setOnPreferenceChangeListener(this);
      } else {
        colorNavigationBar.setEnabled(false);
      }
    } else {
      colorNavigationBar.setEnabled(false);
      // Where the toggle isn't supported, the row is also removed from the "appearance" category
      // when that category exists.
      PreferenceCategory category = (PreferenceCategory) findPreference("appearance");
      if(category != null) {
        category.removePreference(colorNavigationBar);
      }
    }
  }

  @Override
  public boolean onPreferenceClick(Preference preference)
  {
    if(preference == applicationTheme) {
      startActivity(new Intent(getActivity(), ColorPaletteChooserActivity.class));
      return true;
    }
    return false;
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object newValue)
  {
    // Casts to BaseActivity to reach its ThemeManager; hosting this fragment in any other activity
    // throws ClassCastException on the first change.
    ThemeManager themeManager = ((BaseActivity) getActivity()).getThemeManager();

    if(preference == colorNavigationBar) {
      EventLogger.logSimpleEvent("preference_color_navigation_bar");
      themeManager.edit().colorNavigationBar((Boolean) newValue).apply();
    } else if(preference == primaryColor) {
      EventLogger.logSimpleEvent("preference_primary_color");
      ThemeManager.setPrimaryColor(themeManager, (Integer) newValue);
    } else if(preference == accentColor) {
      EventLogger.logSimpleEvent("preference_accent_color");
      ThemeManager.setAccentColor(themeManager, (Integer) newValue);
    } else if(preference == backgroundColor) {
      EventLogger.logSimpleEvent("preference_background_color");
      ThemeManager.setBackgroundColor(themeManager, (Integer) newValue);
    } else {
      // Unknown preferences return before the recreate is scheduled, so nothing is reloaded.
      return false;
    }
    // Posting the recreate with a 200 ms delay runs it after this method returns true, which lets
    // the preference keep its new value first.
    new Handler().postDelayed(new Runnable()
    {
      @Override public void run()
      {
        getActivity().recreate();
      }
    }, 200);
    return true;
  }

  protected int getPreferencesResource()
  {
    return R.xml.prefs_radiant;
  }

  // Appends shades of the primary color to the background color presets
  private void updatePalette(ThemeManager themeManager)
  {
    // Only primary colors with luminance above 0.1 add shades; very dark primaries leave the
    // presets unchanged.
    if(androidx.core.graphics.ColorUtils.calculateLuminance(themeManager.getPrimaryColor()) > 0.1) {
      int[] palette = backgroundColor.getPresets();
      // Five extra slots, one for each alpha step of the loop below.
      int size = palette.length + 5;

      float alpha = 0.3F;

      int[] updated = new int[size];
      int currentPosition = 0;
      System.arraycopy(palette, 0, updated, 0, palette.length);
      currentPosition = currentPosition + palette.length;

      // Alpha steps through about 0.3, 0.25, 0.2, 0.15 and 0.1, so five translucent copies of the
      // primary color fill the new slots; for example, 20 presets become 25, with the shades at
      // indices 20 to 24.
      while(alpha >= 0.1F) {
        int nextColor = ThemeManager.adjustAlpha(themeManager.getPrimaryColor(), alpha);
        updated[currentPosition] = nextColor;
        alpha = alpha - 0.05F;
        currentPosition++;
      }
      backgroundColor.setPresets(updated);
    }
  }
}
