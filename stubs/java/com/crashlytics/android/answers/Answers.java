package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Answers (Fabric analytics): there is no analytics service here, so an event goes
 * to the log.
 */
public class Answers {

  private static final Answers INSTANCE = new Answers();

  public static Answers getInstance() {
    return INSTANCE;
  }

  public void logCustom(CustomEvent event) {
    Log.i("Answers", event.toString());
  }
}
