/*
 * Every link helper goes through createViewIntent, so each returns a plain ACTION_VIEW intent for
 * the given URI and leaves the choice of app to the system. isIntentAvailable lets a caller check
 * first, since startActivity fails when nothing answers.
 */
package com.jrummyapps.android.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jrummyapps.android.app.AppContextHolder;

/**
 * Intents that open links: web pages, the app's pages on social sites and in the Play Store.
 */
public class IntentFactory {

  public static Intent createViewIntent(String url) {
    return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
  }

  public static Intent createWebIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newViewIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newBrowserIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newFacebookIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newTwitterIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newInstagramIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newGooglePlusIntent(String url) {
    return createViewIntent(url);
  }

  public static Intent newPlayStoreIntent(String packageName) {
    // The market scheme opens the store app's details page for the package. Without a store app
    // nothing handles it, which isIntentAvailable can detect.
    return createViewIntent("market://details?id=" + packageName);
  }

  /** Whether an installed activity answers the intent. */
  public static boolean isIntentAvailable(Intent intent) {
    PackageManager pm = AppContextHolder.getContext().getPackageManager();
    return !pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
  }
}
