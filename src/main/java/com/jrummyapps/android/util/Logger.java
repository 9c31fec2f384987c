/*
 * Static wrappers that send messages to the Android log under one fixed tag at debug, info,
 * warning and error levels.
 */
package com.jrummyapps.android.util;

import android.util.Log;

/**
 * The library's log, written to the Android log under one tag.
 */
public class Logger {

  private static final String TAG = "JRummyApps";

  public static void log(String message) {
    Log.d(TAG, message);
  }

  public static void info(String message) {
    Log.i(TAG, message);
  }

  public static void warn(String message, Throwable e) {
    Log.w(TAG, message, e);
  }

  public static void error(String message, Throwable e) {
    Log.e(TAG, message, e);
  }

  public static void logError(Throwable e) {
    // The exception's own message doubles as the log text.
    Log.e(TAG, e.getMessage(), e);
  }
}
