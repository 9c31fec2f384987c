package com.crash.reporting;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for the crash-report facade the code calls under three package names (all pointed at
 * this one): it hands the exception to crash reporting (the Crashlytics stand-in).
 */
public class CrashReporter {

  public static void logException(Throwable throwable) {
    Crashlytics.logException(throwable);
  }
}
