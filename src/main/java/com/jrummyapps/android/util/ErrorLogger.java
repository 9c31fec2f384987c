/*
 * Writes an error with its stack trace to the Android error log.
 */
package com.jrummyapps.android.util;

import android.util.Log;

public class ErrorLogger {

  public static void logError(Throwable error) {
    Log.e("ErrorLogger", "Error", error);
  }
}
