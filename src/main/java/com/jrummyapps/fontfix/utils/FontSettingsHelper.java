package com.jrummyapps.fontfix.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.crash.reporting.CrashReporter;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.os.SystemProperties;
import com.jrummyapps.android.util.IntentFactory;

/**
 * This class checks for flipfont/dooba support and returns the respective {@link Intent} for the
 * font settings activity.
 */
public class FontSettingsHelper {

  /**
   * null means the device has not been probed yet; the first result is cached for the life of the
   * process.
   */
  private static Boolean flipFontSupported;

  /**
   * Checks if flipfont is supported on the device
   *
   * @return true or false
   */
  public static boolean isFlipFontSupported() {
    // Three probes run in order: a Typeface field, a Settings field, then the
    // persist.sys.flipfontpath property. The first that succeeds makes the result true.
    if (flipFontSupported == null) {
      try {
        Class.forName("android.graphics.Typeface").getDeclaredField("isFlipFontUsed");
        flipFontSupported = true;
      } catch (Exception e) {
        try {
          Settings.class.getDeclaredField("FLIPFONT");
          flipFontSupported = true;
        } catch (NoSuchFieldException e2) {
          try {
            String path = SystemProperties.getPropertyOrDefault("persist.sys.flipfontpath", null);
            // A missing or empty property counts as unsupported.
            if (!TextUtils.isEmpty(path)) {
              flipFontSupported = true;
              return true;
            }
          } catch (Exception e3) {
            /* ignored */
          }
          flipFontSupported = false;
        }
      }
    }
    return flipFontSupported;
  }

  /**
   * Gets the font settings intent to open the correct font settings screen for the device.
   *
   * @param context The {@link Context}
   * @return The {@link Intent} to open the font settings.
   */
  public static Intent getFontSettingsIntent(Context context) {
    // Tries the activities in order and returns the first that resolves: flipfont list, preview
    // (the tablet variant per R.bool.isTablet), easysettings font screen, then display settings.
    // Returns null when none resolves.
    try {
      // First check for flipfont
      Intent flipfont = new Intent();
      flipfont.setClassName(
          "com.android.settings",
          "com.android.settings.flipfont.FontListProgressActivity"
      );
      if (IntentFactory.isIntentAvailable(flipfont)) {
        return flipfont;
      }
      // Now check for dooba
      Intent dooba = new Intent();
      String className = context.getResources().getBoolean(R.bool.isTablet)
          ? "com.android.settings.FontPreviewTablet" : "com.android.settings.FontPreview";
      dooba.setClassName("com.android.settings", className);
      dooba.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (IntentFactory.isIntentAvailable(dooba)) {
        return dooba;
      }
      // Now check for Sammy font activity.
      Intent sammy = new Intent();
      sammy.setClassName("com.sec.android.easysettings", "com.sec.android.easysettings.font.FontSetting");
      sammy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (IntentFactory.isIntentAvailable(sammy)) {
        return sammy;
      }
      // Now attempt to jump to display settings.
      Intent display = new Intent();
      display.setClassName("com.android.settings", "com.android.settings.DisplaySettings");
      display.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (IntentFactory.isIntentAvailable(display)) {
        return display;
      }
    } catch (Exception e) {
      e.printStackTrace();
      CrashReporter.logException(e);
    }
    return null;
  }

  /**
   * Gets the font preview intent.
   *
   * @return The {@link Intent} to open the font preview.
   */
  public static Intent getFontPreviewIntent() {
    // One intent is reused, so the flag set here applies to both attempts and the second
    // setClassName replaces the first. Returns null when neither resolves.
    try {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (isFlipFontSupported()) {
        String className = AppContextHolder.getContext().getResources().getBoolean(R.bool.isTablet)
            ? "com.android.settings.FontPreviewTablet" : "com.android.settings.FontPreview";
        intent.setClassName("com.android.settings", className);
        if (IntentFactory.isIntentAvailable(intent)) {
          return intent;
        }
      }
      intent.setClassName("com.android.settings", "com.android.settings.DisplaySettings");
      if (IntentFactory.isIntentAvailable(intent)) {
        return intent;
      }
    } catch (Exception e) {
      CrashReporter.logException(e);
    }
    return null;
  }

}
