/*
 * Maps Android API levels to release code names and version strings, and combines them into
 * display labels. Each constant holds the API levels it covers and overrides getName. fromApiLevel
 * scans the constants in declaration order and falls back to UNKNOWN. getReleaseName prefers the
 * running device's own release string and otherwise indexes the VERSION_NAMES table.
 * getDisplayName joins both results and picks a format based on which of them is known.
 */
package com.jrummyapps.android.os;

import android.os.Build;
import android.text.TextUtils;

/**
 * Android releases by API level.
 */
public enum AndroidVersion
{
  ALPHA(1) {
    @Override public String getName()
    {
      return "Alpha";
    }
  },
  BETA(2) {
    @Override public String getName()
    {
      return "Beta";
    }
  },
  CUPCAKE(3) {
    @Override public String getName()
    {
      return "Cupcake";
    }
  },
  DONUT(4) {
    @Override public String getName()
    {
      return "Donut";
    }
  },
  ECLAIR(5, 6, 7) {
    @Override public String getName()
    {
      return "Eclair";
    }
  },
  FROYO(8) {
    @Override public String getName()
    {
      return "Froyo";
    }
  },
  GINGERBREAD(9, 10) {
    @Override public String getName()
    {
      return "Gingerbread";
    }
  },
  HONEYCOMB(11, 12, 13) {
    @Override public String getName()
    {
      return "Honeycomb";
    }
  },
  ICE_CREAM_SANDWICH(14, 15) {
    @Override public String getName()
    {
      return "Ice Cream Sandwich";
    }
  },
  JELLY_BEAN(16, 17, 18) {
    @Override public String getName()
    {
      return "Jelly Bean";
    }
  },
  KITKAT(19, 20) {
    @Override public String getName()
    {
      return "KitKat";
    }
  },
  LOLLIPOP(21, 22) {
    @Override public String getName()
    {
      return "Lollipop";
    }
  },
  MARSHMALLOW(23) {
    @Override public String getName()
    {
      // On API level 23 a release string of "N" marks a preview build, so the name is built from
      // the preview_sdk system property instead; a null or empty property gives the bare preview
      // label.
      if(Build.VERSION.RELEASE.equals("N")) {
        String previewSdk = SystemProperties.getProperty("ro.build.version.preview_sdk");
        if(TextUtils.isEmpty(previewSdk)) {
          return "N Developer Preview";
        } else {
          return "N Developer Preview " + previewSdk;
        }
      }
      return "Marshmallow";
    }
  },
  NOUGAT(24, 25) {
    @Override public String getName()
    {
      return "Nougat";
    }
  },
  UNKNOWN(10000) {
    @Override public String getName()
    {
      // Reached for any level that no other constant lists; gives "Oreo" when BuildCompat reports
      // at least O, otherwise an empty string.
      return androidx.core.os.BuildCompat.isAtLeastO() ? "Oreo" : "";
    }
  };

  public final int[] apiLevels;
  /**
   * Indexed by API level minus one, so entry 0 is level 1 and the 25 entries cover levels 1
   * through 25.
   */
  public static final String[] VERSION_NAMES = new String[] {
      "1.0", "1.1", "1.5", "1.6", "2.0", "2.0.1", "2.1", "2.2",
      "2.3", "2.3.3", "3.0", "3.1", "3.2", "4.0", "4.0.3", "4.1",
      "4.2", "4.3", "4.4", "4.4W", "5.0", "5.1", "6.0", "7.0", "7.1"
  };

  /**
   * Get the name of this Android release.
   */
  public abstract String getName();

  public static String getReleaseName(int apiLevel)
  {
    // For the level the device is running, its own release string is used instead of the table
    // entry.
    if(Build.VERSION.SDK_INT == apiLevel) {
      return Build.VERSION.RELEASE;
    }

    int index = apiLevel - 1;
    // Levels past the table yield the "x.x.x" sentinel that getDisplayName checks for; for
    // example, level 23 on a level-25 device gives index 22, "6.0".
    return index < VERSION_NAMES.length ? VERSION_NAMES[index] : "x.x.x";
  }

  /**
   * Get the display name for the given {@code apiLevel}. The format will be {@code Android Marshmallow (6.0)}.
   */
  public static String getDisplayName(int apiLevel)
  {
    AndroidVersion androidVersion = fromApiLevel(apiLevel);
    String releaseName = getReleaseName(apiLevel);
    // Example: level 23 gives "Android Marshmallow (6.0)". A level no constant lists and the
    // device isn't running gives UNKNOWN plus "x.x.x", so just "Android". If it is the device's
    // level, the result is "Android" plus its release string. UNKNOWN's getName is never called
    // here.
    if(androidVersion == UNKNOWN && releaseName.equals("x.x.x")) {
      return "Android";
    } else if(androidVersion == UNKNOWN) {
      return "Android " + releaseName;
    } else if(releaseName.equals("x.x.x")) {
      return "Android " + androidVersion.getName();
    } else {
      return String.format("Android %s (%s)", androidVersion.getName(), releaseName);
    }
  }

  /**
   * Get the {@link AndroidVersion} that corresponds to the given {@code apiLevel}.
   */
  public static AndroidVersion fromApiLevel(int apiLevel)
  {
    // Linear scan in declaration order; a level no constant lists returns UNKNOWN, and so does
    // 10000, which UNKNOWN itself lists.
    for(AndroidVersion androidVersion : values()) {
      for(int level : androidVersion.apiLevels) {
        if(level == apiLevel) {
          return androidVersion;
        }
      }
    }
    return UNKNOWN;
  }

  AndroidVersion(int... apiLevels)
  {
    this.apiLevels = apiLevels;
  }
}
