package com.jrummyapps.android.util;

/**
 * Handles errors that the user need not see: they are logged.
 */
public class ErrorHandler {

  public static void handle(Throwable error) {
    // The error is only logged. Nothing is shown to the user or rethrown.
    ErrorLogger.logError(error);
  }
}
