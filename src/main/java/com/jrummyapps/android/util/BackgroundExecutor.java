/*
 * Runs background work on one app-wide scheduled thread pool, created once when the class loads
 * and sized to the processor count.
 */
package com.jrummyapps.android.util;

import android.os.Build;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class BackgroundExecutor {

  public static final ScheduledExecutorService executor;

  static {
    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor =
        new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // From API 21, cancelled delayed tasks leave the queue at once.
      scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
    }
    // The wrapper keeps callers from reconfiguring the shared pool.
    executor = Executors.unconfigurableScheduledExecutorService(scheduledThreadPoolExecutor);
  }

  public static void execute(Runnable runnable) {
    executor.execute(runnable);
  }

}
