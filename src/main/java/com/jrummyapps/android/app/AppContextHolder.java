package com.jrummyapps.android.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: holds the application context and a main-thread handler for code that has no
 * context of its own.
 */
public class AppContextHolder extends Application {

  private static Context context;

  private static Handler mainHandler;

  /** The context is held from here, before the app's content providers are made. */
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Every static helper below reads this field, so they work only after the application is
    // attached.
    context = this;
  }

  public static Context getContext() {
    return context;
  }

  public static Handler getMainHandler() {
    // Made on first use; all callers then share one handler on the main looper.
    if (mainHandler == null) {
      mainHandler = new Handler(Looper.getMainLooper());
    }
    return mainHandler;
  }

  public static Handler getHandler() {
    return getMainHandler();
  }

  public static PackageInfo getPackageInfo() {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // The lookup is for the app's own package, so a miss is thrown as an unchecked state error.
      throw new IllegalStateException(e);
    }
  }

  public static String getAppName() {
    return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }

}
