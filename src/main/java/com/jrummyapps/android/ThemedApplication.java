/*
 * Application that registers the activity monitor and initializes the theme manager during
 * onCreate. Before that, getResources returns the plain resources. Afterwards it returns a wrapper
 * built once from the current theme and then reused.
 */
package com.jrummyapps.android;

import android.content.res.Resources;

import com.jrummyapps.android.app.ActivityMonitor;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.WrappedResources;

public class ThemedApplication extends AppContextHolder {

  private boolean resourcesReady;

  private WrappedResources wrappedResources;

  @Override
  public void onCreate() {
    super.onCreate();
    registerActivityLifecycleCallbacks(ActivityMonitor.getInstance());
    ThemeManager.initialize(this, super.getResources());
    // This flag is set only after ThemeManager.initialize returns, so any getResources call made
    // during super.onCreate or the initialization still gets the unwrapped resources.
    resourcesReady = true;
  }

  @Override
  public Resources getResources() {
    if (!resourcesReady) {
      return super.getResources();
    }
    if (wrappedResources == null) {
      wrappedResources = new WrappedResources(ThemeManager.getTheme(), super.getResources());
    }
    return wrappedResources;
  }
}
