/*
 * A started-only service that reads download options from each start intent's extras. From them it
 * builds a DownloadItem for one download or a list of downloads, configures it and starts it. A
 * receiver for the cancelled, error and finished broadcasts stays registered from onCreate to
 * onDestroy. If reading or starting throws, the failure is logged and a retry task is posted to a
 * shared handler after one second; onDestroy removes that task.
 */
package com.valdaza.apps.util.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class DownloadService extends Service {

  private static final String TAG = DownloadService.class.getName();

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means the service cannot be bound, only started.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.valdaza.apps.DOWNLOAD_CANCELLED");
    filter.addAction("com.valdaza.apps.DOWNLOAD_ERROR");
    filter.addAction("com.valdaza.apps.DOWNLOAD_FINISHED");

    registerReceiver(statusReceiver, filter);
  }

  @Override
  public void onDestroy() {
    // A retry still pending must not run after the service is torn down.
    handler.removeCallbacks(retryRunnable);
    unregisterReceiver(statusReceiver);
    super.onDestroy();
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onStart(Intent intent, int startId) {
    // onStartCommand is overridden without calling super, so on platforms that call it, this
    // method is not reached as well. Each start request is handled once.
    startDownloads(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    startDownloads(intent);
    // The system restarts a sticky service with a null intent. getExtras then throws, which lands
    // in the catch and schedules a retry.
    return START_STICKY;
  }

  // Receives the cancelled, error and finished download broadcasts.
  private BroadcastReceiver statusReceiver = new StatusReceiver(this);

  private void startDownloads(Intent intent) {

    try {
      final Bundle options = intent.getExtras();
      ArrayList<DownloadInfo> downloads = new ArrayList<DownloadInfo>();
      Intent cancelActivity = options.getParcelable("com.valdaza.apps.CANCEL_DOWNLOAD_INTENT");
      Intent finishActivity = options.getParcelable("com.valdaza.apps.FINISH_DOWNLOAD_INTENT");
      // A value of -1 means the option was not given, so DownloadItem keeps its own setting.
      int connectionTimeOut = options.getInt("com.valdaza.apps.CONNECTION_TIMEOUT", -1);
      int maxRetries = options.getInt("com.valdaza.apps.MAX_RETRIES", -1);
      boolean enableBroadcasts = options.getBoolean("com.valdaza.apps.SEND_BROADCASTS", true);
      boolean hasProgressBar = options.getBoolean("com.valdaza.apps.SHOW_NOTIFICATION_PROGRESS", true);
      boolean enableDatabase = options.getBoolean("com.valdaza.apps.STORE_IN_DATABASE", true);

      // A single download takes precedence over a list. If neither extra is present, an empty list
      // is used.
      if (options.containsKey("com.valdaza.apps.DOWNLOAD_INFO")) {
        downloads.add(options.getParcelable("com.valdaza.apps.DOWNLOAD_INFO"));
      } else if (options.containsKey("com.valdaza.apps.EXTRA_DOWNLOAD_LIST")) {
        downloads.addAll(options.<DownloadInfo>getParcelableArrayList("com.valdaza.apps.EXTRA_DOWNLOAD_LIST"));
      }

      DownloadItem downloadItem = new DownloadItem(downloads);

      if (hasProgressBar) {
        downloadItem.showNotification(this, finishActivity, cancelActivity);
      }

      if (connectionTimeOut != -1) {
        downloadItem.setConnectionTimeout(connectionTimeOut);
      }

      if (maxRetries != -1) {
        downloadItem.setMaxRetries(maxRetries);
      }

      if (enableBroadcasts) {
        downloadItem.sendBroadcasts(this);
      }

      if (enableDatabase) {
        downloadItem.storeInDatabase(this);
      }

      // The item is started only after every optional setting has been applied.
      downloadItem.start();

    } catch (Exception e) {
      Log.e(TAG, "Failed starting the download!", e);
      handler.postDelayed(retryRunnable, 1000);
    }
  }

  /**
   * The handler is static, so every instance shares it. It is bound to the looper of the thread
   * that first loads this class.
   */
  static final Handler handler = new Handler();

  Runnable retryRunnable = new RetryTask(this);
}
