package com.jrummyapps.android.logging;

import a.a.a.a.c_2;

import android.os.Bundle;

import com.b.a.a.k;

public class AnalyticsLogListener implements EventLogger.LogListener {

  private static final AnalyticsLogListener INSTANCE = new AnalyticsLogListener();

  public static AnalyticsLogListener getInstance() {
    return INSTANCE;
  }

  private AnalyticsLogListener() {
  }

  @Override
  public void onEvent(String event, Bundle params) {
    // Events are only forwarded when c_2.j() returns true, otherwise they are dropped.
    if (c_2.j()) {
      k eb = new k(event);
      if (params != null) {
        for (String key : params.keySet()) {
          // Every value is sent as its String.valueOf text, so int values lose their type.
          eb.a(key, String.valueOf(params.get(key)));
        }
      }
      com.b.a.a.a_2.c().a(eb);
    }
  }
}
