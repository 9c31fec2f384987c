/*
 * Builds and sends a mail intent to one address, with the package name in the subject and a cached
 * block of app version and device details as the body. A Builder collects the activity and
 * address. send fills the body on first use through prepare, which may also be called ahead of
 * time. When no mail app answers, the failure goes to ErrorHandler instead of being thrown.
 */
package com.jrummyapps.android.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.jrummyapps.android.app.AppContextHolder;

/**
 * A feedback mail to the support address, with the app version and the device in its text.
 */
public class FeedbackIntents {

  /**
   * Shared by every instance; filled by prepare and reused for later mails.
   */
  private static String deviceInfo;

  private final Activity activity;

  private final String email;

  private FeedbackIntents(Activity activity, String email) {
    this.activity = activity;
    this.email = email;
  }

  /** Collects the app and device details that the mail carries. */
  public static void prepare() {
    deviceInfo = "App version: " + AppContextHolder.getPackageInfo().versionName
        + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL
        + "\nAndroid: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n\n";
  }

  public static Builder with(Activity activity) {
    return new Builder(activity);
  }

  public void send() {
    // Filling it here keeps send working when prepare was never called.
    if (deviceInfo == null) {
      prepare();
    }
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
    intent.putExtra(Intent.EXTRA_SUBJECT,
        String.format("[BUG REPORT][%s]", activity.getPackageName()));
    intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ErrorHandler.handle(e);
    }
  }

  public static class Builder {

    private final Activity activity;

    private String email;

    Builder(Activity activity) {
      this.activity = activity;
    }

    public Builder setEmail(String email) {
      this.email = email;
      return this;
    }

    public FeedbackIntents build() {
      return new FeedbackIntents(activity, email);
    }
  }
}
