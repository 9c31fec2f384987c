package com.jrummyapps.android.theme;

import android.content.res.Resources;

/**
 * The application's resources, made once for the theme that was in force when the application
 * first handed them out.
 */
public class WrappedResources extends Resources {

  public WrappedResources(ThemeManager.Theme theme, Resources base) {
    super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
  }
}
