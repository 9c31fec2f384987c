/*
 * Background service that runs download requests, each on its own DownloadThread, and keeps every
 * started request in a static list until its finish event arrives. A start intent carries either a
 * parcelled request to run or a resume_downloads flag. The flag loads saved downloads from the
 * database off the main thread and restarts those that qualify, each as a new single-download
 * request. The boot receiver is enabled when a request has a resumable download; once the list is
 * empty, the receiver is disabled and the service stops itself.
 */
package com.jrummyapps.android.downloader;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.jrummyapps.android.downloader.events.DownloadRequestFinishedEvent;
import com.jrummyapps.android.util.ComponentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Downloader extends Service {

  /**
   * Requests started but not yet finished; static so findDownload can reach them without a service
   * instance.
   */
  static final ArrayList<DownloadRequest> requests = new ArrayList<>();

  /**
   * Returns the matching request's current download, or null if no listed request has that id or
   * the request has no current download.
   */
  public static Download findDownload(int downloadRequestId) {
    for (DownloadRequest request : requests) {
      if (request.requestId == downloadRequestId) {
        return request.getCurrentDownload();
      }
    }
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    EventBus.getDefault().register(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent == null || intent.getExtras() == null) {
      Log.d("Downloader", "Intent bundle is null. Did the application crash?");
      // A sticky service is restarted with a null intent; it stays sticky only while requests
      // remain.
      return requests.isEmpty() ? START_NOT_STICKY : START_STICKY;
    }

    Bundle extras = intent.getExtras();

    if (extras.containsKey("resume_downloads")) {
      new LoadDownloadsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (extras.containsKey("request")) {
      DownloadRequest downloadRequest = intent.getExtras().getParcelable("request");
      if (downloadRequest != null) {
        requests.add(downloadRequest);
        // Enabling the boot receiver lets resumable downloads restart after a reboot.
        if (downloadRequest.hasResumable()) {
          ComponentUtils.setEnabled(DownloadBootReceiver.class, true);
        }
        DownloadThread downloadThread = new DownloadThread(downloadRequest, this);
        downloadThread.start();
      }
    }

    return START_STICKY;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadRequestFinishedEvent event) {
    // Removes the request by object identity, since DownloadRequest doesn't override equals in the
    // code shown.
    requests.remove(event.request);
    // Stop the service when we're done processing all the requests
    if (requests.isEmpty()) {
      ComponentUtils.setEnabled(DownloadBootReceiver.class, false);
      stopSelf();
    }
  }

  final class LoadDownloadsTask extends AsyncTask<Void, Void, List<Download>> {

    @Override
    protected List<Download> doInBackground(Void... voids) {
      DownloadTable table = DownloadDatabase.INSTANCE.getTable("downloads");
      List<Download> downloads = table.findAll();
      Iterator<Download> it = downloads.iterator();
      while (it.hasNext()) {
        Download download = it.next();
        // Keeps a download only if it is paused, or if it was running with resumeOnBoot set: a
        // paused download without resumeOnBoot is kept, while a successful one is dropped.
        if ((!download.resumeOnBoot || download.status != DownloadManager.STATUS_RUNNING) && download.status != DownloadManager.STATUS_PAUSED) {
          it.remove();
        }
      }
      return downloads;
    }

    @Override
    protected void onPostExecute(List<Download> downloads) {
      // Nothing to resume, so the service stops unless other requests are still running.
      if (downloads.isEmpty()) {
        if (requests.isEmpty()) {
          stopSelf();
        }
        return;
      }

      for (Download download : downloads) {
        // Each saved download becomes its own request and keeps the visibility stamped on it.
        DownloadRequest.RequestBuilder builder = download.toBuilder().setVisibility(download.notificationVisibility);
        builder.start(Downloader.this);
      }
    }
  }

}
