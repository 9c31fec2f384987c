package com.jrummyapps.android.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

  /** The date and time in the style of the user's locale. */
  public static DateFormat getDateTimeFormat() {
    return DateFormat.getDateTimeInstance();
  }

  public static SimpleDateFormat getDefault() {
    // Each call gets a fresh instance, because a SimpleDateFormat must not be shared across
    // threads.
    return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
  }
}
