/*
 * Switches one of this app's manifest components on or off through the app context's
 * PackageManager, without killing the app process.
 */
package com.jrummyapps.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jrummyapps.android.app.AppContextHolder;

public class ComponentUtils {

  /** Turns one of the app's components (e.g. a receiver) on or off. */
  public static void setEnabled(Class<?> component, boolean enabled) {
    Context context = AppContextHolder.getContext();
    // The explicit enabled or disabled state overrides what the manifest declares until it is set
    // again.
    context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component),
        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }
}
