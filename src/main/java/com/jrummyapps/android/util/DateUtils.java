/*
 * Returns a new formatter in the DateFormats default pattern.
 */
package com.jrummyapps.android.util;

import java.text.SimpleDateFormat;

public class DateUtils {

  public static SimpleDateFormat getDateFormat() {
    return DateFormats.getDefault();
  }
}
