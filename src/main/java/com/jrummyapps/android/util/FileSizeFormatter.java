package com.jrummyapps.android.util;

import android.text.format.Formatter;

import com.jrummyapps.android.app.AppContextHolder;

public class FileSizeFormatter {

  /** A size in bytes as the user reads it, e.g. "1.21 MB". */
  public static String format(long bytes) {
    // The unit size and wording follow the platform and the device locale.
    return Formatter.formatFileSize(AppContextHolder.getContext(), bytes);
  }
}
