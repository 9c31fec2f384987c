/*
 * Shows toasts from any thread: resource and text requests both end in makeToast, which picks the
 * duration and moves the call to the main thread when needed.
 */
package com.jrummyapps.android.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.jrummyapps.android.app.AppContextHolder;

public class ToastUtils {
  public static void showResToast(int resId) {
    showFormattedToast(AppContextHolder.getContext(), resId);
  }

  public static void showTextToast(CharSequence text) {
    makeToast(AppContextHolder.getContext(), text);
  }

  private static void showFormattedToast(final Context context, final int resId, final Object... args) {
    makeToast(context, context.getString(resId, args));
  }

  private static void makeToast(final Context context, final CharSequence text) {
    // Texts under 35 characters get the short duration; a 40-character message gets the long one.
    final int duration = text.length() < 35 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG;
    if (Looper.getMainLooper() == Looper.myLooper()) {
      Toast.makeText(context.getApplicationContext(), text, duration).show();
    } else {
      // Off the main thread, the toast is built inside a task posted through AppContextHolder's
      // handler, not on the calling thread.
      AppContextHolder.getHandler().post(new Runnable() {
        @Override
        public void run() {
          Toast.makeText(context.getApplicationContext(), text, duration).show();
        }
      });
    }
  }
}
