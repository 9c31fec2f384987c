package com.jrummyapps.android.files;

public class PermissionFormat {

  /** @return the number in octal, e.g. 1000 gives "1750". */
  public static String toOctalString(int value) {
    // No leading zero or padding is added: 8 gives "10", not "0010".
    return Integer.toOctalString(value);
  }
}
