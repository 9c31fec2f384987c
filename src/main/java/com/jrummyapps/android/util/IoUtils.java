package com.jrummyapps.android.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

  /** Closes the stream, cursor or channel if it is not null, ignoring errors. */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        // Only an IOException is swallowed. Other exceptions from close still propagate.
        closeable.close();
      } catch (IOException ignored) {
      }
    }
  }
}
