/*
 * Singleton log listener that turns each logged event into an Answers custom event and copies
 * every bundle entry as a string attribute. A null bundle produces an event with no attributes.
 */
package com.jrummyapps.android.logging;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;

public class AnalyticsLogListener implements EventLogger.LogListener {

  private static final AnalyticsLogListener INSTANCE = new AnalyticsLogListener();

  public static AnalyticsLogListener getInstance() {
    return INSTANCE;
  }

  private AnalyticsLogListener() {
  }

  @Override
  public void onEvent(String event, Bundle params) {
    // Events are only forwarded when Fabric.isInitialized() returns true, otherwise they are dropped.
    if (Fabric.isInitialized()) {
      CustomEvent customEvent = new CustomEvent(event);
      if (params != null) {
        for (String key : params.keySet()) {
          // String.valueOf turns a null value into the text "null" and any other value into its
          // toString form, since attributes here are always strings.
          customEvent.putCustomAttribute(key, String.valueOf(params.get(key)));
        }
      }
      Answers.getInstance().logCustom(customEvent);
    }
  }
}
