/*
 * Stores favorite fonts as boolean flags in a private preferences file named after the app package
 * plus "_font_favorites", reached through a lazily created singleton. Each font is keyed by the
 * URL of its preferred variant, so add, remove and check all rely on that variant resolving to the
 * same URL each time.
 */
package com.jrummyapps.fontfix.utils;

import android.content.Context;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.fontfix.models.FontInfo;

public class FontFavorites {

  public static final String favoritesPrefsName = AppContextHolder.getContext()
      .getPackageName() + "_font_favorites";

  private static volatile FontFavorites instance;

  private final PrefsManager preferences =
      new PrefsManager.Builder<>(AppContextHolder.getContext())
          .setName(favoritesPrefsName)
          .setMode(Context.MODE_PRIVATE)
          .build();

  private FontFavorites() {
  }

  /**
   * Double-checked locking on the volatile field yields one instance even when several threads
   * call this first.
   */
  public static FontFavorites getInstance() {
    if (instance == null) {
      synchronized (FontFavorites.class) {
        if (instance == null) {
          instance = new FontFavorites();
        }
      }
    }
    return instance;
  }

  public static String getPreferredVariantUrl(FontInfo fontInfo) {
    return fontInfo.variants.get(fontInfo.getPreferredVariant());
  }

  public void addFavorite(FontInfo fontInfo) {
    preferences.putBoolean(getPreferredVariantUrl(fontInfo), true);
  }

  public void removeFavorite(FontInfo fontInfo) {
    preferences.remove(getPreferredVariantUrl(fontInfo));
  }

  public boolean isFavorite(FontInfo fontInfo) {
    return preferences.getBoolean(getPreferredVariantUrl(fontInfo), false);
  }

}
