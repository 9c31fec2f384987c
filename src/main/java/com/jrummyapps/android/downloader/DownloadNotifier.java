/*
 * Posts system notifications for the one download request whose id is downloadRequestId, reacting
 * to EventBus download events delivered on the main thread. An added event creates an ongoing
 * progress notification under the request id, and progress events update that same builder.
 * Cancelled and removed events replace it with one-shot cancelled or failure notices. The finished
 * event clears it, posts a completion notice when the request succeeded, and unregisters this
 * notifier. Handlers act only on their own request, except that the finished handler first cancels
 * the finished request's notification. Sound, light and vibration choices are read from
 * preferences once, in the constructor.
 */
package com.jrummyapps.android.downloader;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import androidx.core.app.NotificationCompat;

import com.jrummyapps.android.downloader.activities.DownloadDialogActivity;
import com.jrummyapps.android.downloader.events.DownloadAddedEvent;
import com.jrummyapps.android.downloader.events.DownloadCancelledEvent;
import com.jrummyapps.android.downloader.events.DownloadProgressEvent;
import com.jrummyapps.android.downloader.events.DownloadRemovedEvent;
import com.jrummyapps.android.downloader.events.DownloadRequestFinishedEvent;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.util.MimeTypes;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A helper class that creates the {@link NotificationCompat} notifications for the request with the
 * given {@link #downloadRequestId}.
 */
public final class DownloadNotifier {

  private final Context context;
  private final NotificationManager notificationManager;
  private final int downloadRequestId;
  /**
   * ARGB colour for the notification light, 0xFF00DDFF by default.
   */
  private int flashColor;
  /**
   * Bitmask of Notification.DEFAULT_* flags built from preferences.
   */
  private int notificationDefaults;

  /**
   * True while the progress title is the untitled placeholder, so a later progress event can swap
   * in the real name once it is known.
   */
  private boolean titleIsPlaceholder;
  /**
   * Set only by the added-event handler, so progress events depend on an added event for this
   * request arriving first.
   */
  private NotificationCompat.Builder progressBuilder;

  DownloadNotifier(Context context, int downloadRequestId) {
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    this.context = context;
    this.downloadRequestId = downloadRequestId;
    flashColor = PrefsManager.getInstance().getInt("downloader_flash_notification_color", 0xFF00DDFF);
    // For example, lights on, sound off and vibrate left at its default of true gives
    // DEFAULT_LIGHTS | DEFAULT_VIBRATE.
    notificationDefaults = 0;
    if (PrefsManager.getInstance().getBoolean("downloader_flash_notification_light", false)) {
      notificationDefaults |= Notification.DEFAULT_LIGHTS;
    }
    if (PrefsManager.getInstance().getBoolean("downloader_play_notification_sound", false)) {
      notificationDefaults |= Notification.DEFAULT_SOUND;
    }
    if (PrefsManager.getInstance().getBoolean("downloader_vibrate_notification", true)) {
      notificationDefaults |= Notification.DEFAULT_VIBRATE;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadCancelledEvent event) {
    // VISIBILITY_VISIBLE shows a notification only while the download is in progress, so no
    // cancelled notice is posted for it.
    if (event.request.requestId == downloadRequestId && event.request.visibility != DownloadManager.Request.VISIBILITY_VISIBLE) {
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
          .setSmallIcon(android.R.drawable.stat_sys_download_done)
          .setContentTitle(event.download.name)
          .setContentIntent(pendingIntent)
          .setContentText(context.getString(R.string.download_cancelled))
          .setContentInfo(event.download.getAbbreviatedHost(30))
          .setDefaults(notificationDefaults)
          .setLights(flashColor, 300, 400)
          .setAutoCancel(true);

      // Removes the progress notification, then posts the cancelled notice under its own id,
      // requestId - 1.
      notificationManager.cancel(event.request.requestId);
      notificationManager.notify(event.request.getCancelledNotificationId(), builder.build());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadRemovedEvent event) {
    // Reports failure only once the request has no current download left, and not for
    // progress-only visibility.
    if (event.request.requestId == downloadRequestId
        && event.request.isFinished()
        && event.request.visibility != DownloadManager.Request.VISIBILITY_VISIBLE) {
      // fall back to an empty intent if the request has no failure intent
      if (event.request.failureIntent == null) {
        event.request.failureIntent = new Intent();
      }
      // The failure intent stays on the request, so it is built only once.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, event.request.failureIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
          .setSmallIcon(android.R.drawable.ic_dialog_alert)
          .setContentTitle(event.download.name)
          .setContentInfo(event.download.getAbbreviatedHost(30))
          .setContentIntent(pendingIntent)
          .setDefaults(notificationDefaults)
          .setLights(flashColor, 300, 400)
          .setAutoCancel(true)
          .setContentText(context.getString(R.string.download_unsuccessful));
      notificationManager.cancel(event.request.requestId);
      // The failure notice uses requestId - 2, apart from the progress and cancelled ids.
      notificationManager.notify(event.request.getFailedNotificationId(), builder.build());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadProgressEvent event) {
    // Only-completion visibility has no progress notification to update.
    if (event.request.requestId == downloadRequestId && event.request.visibility != DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
      if (titleIsPlaceholder && event.download.name != null) {
        progressBuilder.setContentTitle(event.download.name);
        titleIsPlaceholder = false;
      }
      progressBuilder.setContentInfo(event.download.getDurationText() + " " + event.download.getStatusText(context));
      // A determinate bar out of 100, unlike the indeterminate bar posted when the download is
      // added.
      progressBuilder.setProgress(100, event.download.progress, false);
      notificationManager.notify(event.request.requestId, progressBuilder.build());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadAddedEvent event) {
    if (event.request.requestId == downloadRequestId && event.request.visibility != DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION) {
      // By default, tapping opens the download dialog, which is told which request to show through
      // the download_request_id extra; the intent is kept on the request for reuse.
      if (event.request.dialogIntent == null) {
        event.request.dialogIntent = new Intent(context, DownloadDialogActivity.class);
        event.request.dialogIntent.putExtra("download_request_id", event.request.requestId);
      }
      // Using the request id as the request code keeps dialog intents of different requests from
      // overwriting each other under FLAG_UPDATE_CURRENT.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, event.request.requestId, event.request.dialogIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      // With several downloads, the text carries the position: the second of three gives " 2/3". A
      // single download gets the plain in-progress text.
      String progressText = event.request.downloadCount > 1 ?
          context.getString(R.string.in_progress_s,
              String.format(Locale.ENGLISH, " %d/%d", event.request.downloads.indexOf(event.download) + 1, event.request.downloadCount)
          ) : context.getString(R.string.in_progress);
      String title;
      if (event.download.name == null) {
        title = context.getString(R.string.untitled);
        titleIsPlaceholder = true;
      } else {
        title = event.download.name;
      }
      // Ongoing, so the user can't swipe it away while the download runs; the bar starts out
      // indeterminate.
      progressBuilder = new NotificationCompat.Builder(context)
          .setSmallIcon(android.R.drawable.stat_sys_download)
          .setContentTitle(title)
          .setOngoing(true)
          .setContentIntent(pendingIntent)
          .setContentText(progressText)
          .setContentInfo(event.download.getAbbreviatedHost(30))
          .setProgress(100, event.download.progress, true);
      notificationManager.notify(event.request.requestId, progressBuilder.build());
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(DownloadRequestFinishedEvent event) {
    // Runs before the request-id check, so any notifier that receives this event clears the
    // finished request's progress notification.
    notificationManager.cancel(event.request.requestId);
    if (event.request.requestId == downloadRequestId) {
      // This notifier's request is done, so it stops receiving events; the rest of this call still
      // runs.
      EventBus.getDefault().unregister(this);
    }
    // A request whose last download failed has had its failure notification, not a completion one.
    if (event.request.requestId != downloadRequestId
        || event.request.visibility == DownloadManager.Request.VISIBILITY_VISIBLE
        || event.request.hasCancelled()
        || event.request.downloads.get(event.request.downloadCount - 1).status != DownloadManager.STATUS_SUCCESSFUL) {
      return;
    }

    // With no intent supplied, tapping opens the last download's file in a viewer chosen by its
    // MIME type.
    if (event.request.completeIntent == null) {
      LocalFile destinationFile = event.request.downloads.get(event.request.downloadCount - 1).getDestinationFile();
      Uri uri = Uri.fromFile(destinationFile);
      String mimeType = MimeTypes.getInstance().getMimeTypeOfFile(destinationFile);
      event.request.completeIntent = new Intent(android.content.Intent.ACTION_VIEW);
      event.request.completeIntent.setDataAndType(uri, mimeType);
    }
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, event.request.completeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // One download shows its host; several show the count twice, for example "3/3" for three
    // downloads.
    String host = event.request.downloadCount == 1 ?
        event.request.downloads.get(0).getAbbreviatedHost(30) :
        String.format(Locale.ENGLISH, "%d/%d", event.request.downloadCount, event.request.downloadCount);
    // The notice is titled after the first download, even when the request held several.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setSmallIcon(android.R.drawable.stat_sys_download_done)
        .setContentTitle(event.request.downloads.get(0).name)
        .setContentIntent(pendingIntent)
        .setContentText(context.getString(R.string.download_complete))
        .setContentInfo(host)
        .setDefaults(notificationDefaults)
        .setLights(flashColor, 300, 400)
        .setAutoCancel(true);

    // Posted under requestId - 3, so it can't replace the progress, cancelled or failure
    // notification.
    notificationManager.notify(event.request.getCompletedNotificationId(), builder.build());
  }

}
