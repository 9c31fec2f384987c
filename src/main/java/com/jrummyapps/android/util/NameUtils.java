package com.jrummyapps.android.util;

import java.util.Locale;

public class NameUtils {

  /** The name in lower case, so that names sort without regard to case. */
  public static String normalizeName(String name) {
    // The case mapping follows the device locale, which differs between users.
    return name.toLowerCase(Locale.getDefault());
  }
}
