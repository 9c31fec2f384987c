package com.jrummyapps.android.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows the activity that is in front, for code that has to show something and has no activity of
 * its own. The application registers it for the lifecycle of all its activities.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

  private static final ActivityMonitor INSTANCE = new ActivityMonitor();

  private Activity currentActivity;

  public static ActivityMonitor getInstance() {
    return INSTANCE;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    // Set on create as well as on resume, so an activity is known before it first resumes.
    currentActivity = activity;
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Cleared only when the destroyed activity is still the current one; a newer activity that
    // already replaced it stays.
    if (currentActivity == activity) {
      currentActivity = null;
    }
  }
}
