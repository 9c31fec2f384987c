package com.jrummyapps.android.util;

import android.app.Activity;

import com.jrummyapps.android.app.ActivityMonitor;

public class ActivityUtils {

  /** Makes a newly created activity the one in front for the {@link ActivityMonitor}. */
  public static void onActivityCreated(Activity activity) {
    ActivityMonitor.getInstance().onActivityCreated(activity, null);
  }
}
