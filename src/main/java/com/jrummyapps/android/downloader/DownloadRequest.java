/*
 * Groups one or more downloads into a unit with one notification visibility and optional intents
 * for its dialog, failure and completion notifications. RequestBuilder collects the downloads and
 * settings, build() fixes the count and id, and start() sends the parcelled request to the
 * Downloader service. currentIndex marks the download in progress, and the request counts as
 * finished when currentIndex reaches downloadCount. The request id also yields three more
 * notification ids used by DownloadNotifier.
 */
package com.jrummyapps.android.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DownloadRequest implements Parcelable {

  final ArrayList<Download> downloads;
  /**
   * DownloadNotifier fills each of these three intents in with a default when it is null.
   */
  Intent dialogIntent;
  Intent failureIntent;
  Intent completeIntent;
  final int visibility;
  /**
   * Fixed at build time from the list size.
   */
  final int downloadCount;
  final int requestId;

  int currentIndex;

  private DownloadRequest(RequestBuilder requestBuilder) {
    this.downloads = requestBuilder.downloads;
    this.dialogIntent = requestBuilder.dialogIntent;
    this.failureIntent = requestBuilder.failureIntent;
    this.completeIntent = requestBuilder.completeIntent;
    this.visibility = requestBuilder.visibility;
    this.downloadCount = downloads.size();
    // The builder's identity hash; start() returns it so that callers can look up the request with
    // Downloader.findDownload.
    this.requestId = requestBuilder.hashCode();
    // Stamps the request's visibility onto each download so it is kept with the download and
    // reused when saved downloads are resumed.
    for (Download download : downloads) {
      download.notificationVisibility = visibility;
    }
  }

  protected DownloadRequest(Parcel in) {
    downloads = new ArrayList<>();
    in.readList(this.downloads, Download.class.getClassLoader());
    dialogIntent = (Intent) in.readValue(Intent.class.getClassLoader());
    failureIntent = (Intent) in.readValue(Intent.class.getClassLoader());
    completeIntent = (Intent) in.readValue(Intent.class.getClassLoader());
    visibility = in.readInt();
    downloadCount = in.readInt();
    requestId = in.readInt();
    currentIndex = in.readInt();
  }

  /**
   * Sends this request as a parcelable extra to the Downloader service and returns its id.
   */
  public int start(Context context) {
    Intent intent = new Intent(context, Downloader.class);
    intent.putExtra("request", this);
    context.startService(intent);
    return requestId;
  }

  public boolean hasCancelled() {
    for (Download download : downloads) {
      if (download.cancelled) {
        return true;
      }
    }
    return false;
  }

  public boolean isFinished() {
    // True from the start for an empty request, since both values are zero.
    return currentIndex == downloadCount;
  }

  public Download getCurrentDownload() {
    // Null once currentIndex has moved past the last download.
    if (currentIndex >= downloadCount) {
      return null;
    } else {
      return downloads.get(currentIndex);
    }
  }

  boolean hasActive() {
    for (Download download : downloads) {
      if (download.active) {
        return true;
      }
    }
    return false;
  }

  boolean hasResumable() {
    for (Download download : downloads) {
      // A download counts only if it is both active and set to resume on boot.
      if (download.resumeOnBoot && download.active) {
        return true;
      }
    }
    return false;
  }

  /**
   * For example, request id 1000 gives 999 for cancelled, 998 for failed and 997 for completed,
   * all apart from the progress notification id 1000.
   */
  int getCancelledNotificationId() {
    return requestId - 1;
  }

  int getFailedNotificationId() {
    return requestId - 2;
  }

  int getCompletedNotificationId() {
    return requestId - 3;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the reads in the Parcel constructor.
    dest.writeList(downloads);
    dest.writeValue(dialogIntent);
    dest.writeValue(failureIntent);
    dest.writeValue(completeIntent);
    dest.writeInt(visibility);
    dest.writeInt(downloadCount);
    dest.writeInt(requestId);
    dest.writeInt(currentIndex);
  }

  public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
    @Override
    public DownloadRequest createFromParcel(Parcel in) {
      return new DownloadRequest(in);
    }

    @Override
    public DownloadRequest[] newArray(int size) {
      return new DownloadRequest[size];
    }
  };

  public static final class RequestBuilder {

    final ArrayList<Download> downloads = new ArrayList<>();

    Intent dialogIntent;
    Intent failureIntent;
    Intent completeIntent;
    /**
     * By default, shows progress and then a notice when finished.
     */
    int visibility = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;

    public RequestBuilder addDownload(Download download) {
      downloads.add(download);
      return this;
    }

    public RequestBuilder setVisibility(int visibility) {
      this.visibility = visibility;
      return this;
    }

    public DownloadRequest build() {
      return new DownloadRequest(this);
    }

    public int start(Context context) {
      return build().start(context);
    }
  }

}
