/*
 * Returns the top view above an activity's content frame, cast to a ViewGroup.
 */
package com.jrummyapps.android.util;

import android.app.Activity;
import android.view.ViewGroup;

public class ViewUtils {

  public static ViewGroup getRootView(Activity activity) {
    return (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
  }
}
