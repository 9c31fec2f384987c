package com.jrummyapps.android.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Enabled by the {@link Downloader} while a download may resume after a reboot: on boot it asks the
 * Downloader to resume the downloads kept in its database.
 */
public class DownloadBootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // The "resume_downloads" key must match the extra the Downloader checks when it starts.
    context.startService(new Intent(context, Downloader.class).putExtra("resume_downloads", true));
  }
}
