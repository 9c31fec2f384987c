/*
 * Holds one file download: its source URL, destination and temp file, transfer settings, and live
 * progress and status. Instances come from DownloadBuilder for new downloads, from a database
 * Cursor row for saved ones, or from a Parcel when passed between components. writeToParcel and
 * the Parcel constructor must keep the same field order. The progress fields feed the speed,
 * remaining-time and status helpers that build notification text, and toBuilder puts a download
 * into a DownloadRequest of its own.
 */
package com.jrummyapps.android.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.db.Entity;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.util.FileSizeFormatter;
import com.jrummyapps.android.util.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class Download implements Parcelable, Entity {

  final URL url;
  String name;
  String fileName;
  /**
   * Destination path plus tempSuffix; build() derives it from the builder's destination.
   */
  LocalFile tempFile;
  LocalFile destinationFile;
  final String md5Sum;
  final boolean redownload;
  final int connectionTimeout;
  final int readTimeout;
  final int maxRetries;
  final int bufferSize;
  /**
   * Identity for the Entity interface: the builder's hash code for new downloads, or the ID column
   * for loaded ones.
   */
  final long id;
  /**
   * Set by markCancelled; DownloadRequest.hasCancelled treats a request as cancelled if any of its
   * downloads has this set.
   */
  boolean cancelled;
  final String tempSuffix;
  /**
   * Read by DownloadRequest.hasActive and hasResumable; a download loaded from a Cursor is always
   * active.
   */
  final boolean active;
  /**
   * With active, decides whether a request enables the boot receiver; on resume, a saved download
   * is kept only if this is set and it was running, or if it was paused.
   */
  final boolean resumeOnBoot;

  /**
   * A percentage, drawn against a maximum of 100 in the progress notification.
   */
  int progress;
  int errorCode;
  int retryCount;
  int status;
  /**
   * Copied from the owning request's visibility when the request is built, so a resumed download
   * keeps the same notification behaviour.
   */
  int notificationVisibility;
  long bytesDownloaded;
  long totalBytes;
  long startTime;
  long endTime;

  private Download(DownloadBuilder downloadBuilder) {
    this.url = downloadBuilder.url;
    this.fileName = downloadBuilder.fileName;
    this.name = downloadBuilder.name;
    this.tempSuffix = downloadBuilder.tempSuffix;
    this.tempFile = downloadBuilder.tempFile;
    this.destinationFile = downloadBuilder.destinationFile;
    this.md5Sum = downloadBuilder.md5Sum;
    this.redownload = downloadBuilder.redownload;
    this.connectionTimeout = downloadBuilder.connectionTimeout;
    this.readTimeout = downloadBuilder.readTimeout;
    this.maxRetries = downloadBuilder.maxRetries;
    this.bufferSize = downloadBuilder.bufferSize;
    // DownloadBuilder doesn't override hashCode, so this is the builder object's identity hash.
    this.id = downloadBuilder.hashCode();
    this.active = downloadBuilder.active;
    this.resumeOnBoot = downloadBuilder.resumeOnBoot;
    // Every newly built download starts as pending.
    this.status = DownloadManager.STATUS_PENDING;
  }

  /**
   * Restores a saved download from a row of the downloads table, where booleans are stored as 1
   * for true. Progress, byte counts and retry count are not in the row, so they start at zero.
   */
  protected Download(Cursor cursor) {
    this.url = parseUrl(cursor.getString(cursor.getColumnIndex("URL")));
    this.name = cursor.getString(cursor.getColumnIndex("NAME"));
    this.fileName = cursor.getString(cursor.getColumnIndex("FILENAME"));
    this.tempFile = new LocalFile(cursor.getString(cursor.getColumnIndex("DESTINATION_TEMP")));
    this.destinationFile = new LocalFile(cursor.getString(cursor.getColumnIndex("DESTINATION_FILE")));
    this.md5Sum = cursor.getString(cursor.getColumnIndex("MD5SUM"));
    this.redownload = cursor.getInt(cursor.getColumnIndex("REDOWNLOAD")) == 1;
    this.connectionTimeout = cursor.getInt(cursor.getColumnIndex("CONNECTION_TIMEOUT"));
    this.readTimeout = cursor.getInt(cursor.getColumnIndex("READ_TIMEOUT"));
    this.maxRetries = cursor.getInt(cursor.getColumnIndex("MAX_RETRIES"));
    this.bufferSize = cursor.getInt(cursor.getColumnIndex("BUFFER_SIZE"));
    // The ID column is read as an int and widened to long.
    this.id = cursor.getInt(cursor.getColumnIndex("ID"));
    this.cancelled = cursor.getInt(cursor.getColumnIndex("CANCELLED")) == 1;
    this.errorCode = cursor.getInt(cursor.getColumnIndex("ERROR_CODE"));
    this.status = cursor.getInt(cursor.getColumnIndex("STATUS"));
    this.startTime = cursor.getLong(cursor.getColumnIndex("START_TIME"));
    this.endTime = cursor.getLong(cursor.getColumnIndex("END_TIME"));
    this.resumeOnBoot = cursor.getInt(cursor.getColumnIndex("RESUME_ON_BOOT")) == 1;
    this.notificationVisibility = cursor.getInt(cursor.getColumnIndex("NOTIFICATION_VISIBILITY"));
    // Neither of these is read from the row: the suffix takes the builder's default and active is
    // set to true.
    this.tempSuffix = ".download";
    this.active = true;
  }

  @Override
  public Entity setId(long id) {
    // withId returns this same object, so the id set at construction stays in place.
    return withId(id);
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misreads every field after the change.
   */
  protected Download(Parcel in) {
    url = (URL) in.readValue(URL.class.getClassLoader());
    tempFile = in.readParcelable(com.jrummyapps.android.files.LocalFile.class.getClassLoader());
    destinationFile = in.readParcelable(com.jrummyapps.android.files.LocalFile.class.getClassLoader());
    fileName = in.readString();
    name = in.readString();
    md5Sum = in.readString();
    tempSuffix = in.readString();
    connectionTimeout = in.readInt();
    readTimeout = in.readInt();
    maxRetries = in.readInt();
    bufferSize = in.readInt();
    progress = in.readInt();
    errorCode = in.readInt();
    retryCount = in.readInt();
    status = in.readInt();
    notificationVisibility = in.readInt();
    bytesDownloaded = in.readLong();
    totalBytes = in.readLong();
    startTime = in.readLong();
    endTime = in.readLong();
    id = in.readLong();
    // Booleans travel as single bytes, with any nonzero value meaning true.
    redownload = in.readByte() != 0;
    cancelled = in.readByte() != 0;
    active = in.readByte() != 0;
    resumeOnBoot = in.readByte() != 0;
  }

  public DownloadRequest.RequestBuilder toBuilder() {
    // Starts a new request builder holding only this download, which is how the service re-queues
    // saved downloads one by one.
    return new DownloadRequest.RequestBuilder().addDownload(this);
  }

  public void markCancelled() {
    this.cancelled = true;
  }

  public boolean isRunning() {
    return status == DownloadManager.STATUS_RUNNING;
  }

  /**
   * Turns MalformedURLException into an unchecked IllegalArgumentException, so it can be called
   * inside the builder's this(...) call.
   */
  public static URL parseUrl(String url) {
    try {
      return new URL(url);
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public URL getUrl() {
    return url;
  }

  public String getFileName() {
    return fileName;
  }

  public String getName() {
    return name;
  }

  public LocalFile getDestinationFile() {
    return destinationFile;
  }

  public int getProgress() {
    return progress;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public long getStartTime() {
    return startTime;
  }

  public long getElapsedTime() {
    return System.currentTimeMillis() - startTime;
  }

  public float getSpeed() {
    // Average bytes per second: for example, 500,000 bytes after 2,000 ms gives 1000 × 500000 /
    // 2000 = 250,000.
    return (1000f * bytesDownloaded) / getElapsedTime();
  }

  public long getRemainingTime() {
    // Milliseconds left at the average speed: with 1,500,000 total bytes and the figures above,
    // 1,000,000 / 250,000 = 4 s, returned as 4000.
    return (long) (((totalBytes - bytesDownloaded) / getSpeed()) * 1000);
  }

  /**
   * Returns the current download status as text.
   *
   * @param context for getting localizable text
   * @return download status text
   */
  public String getStatusText(Context context) {
    String status;
    switch (this.status) {
      case DownloadManager.STATUS_RUNNING:
        // While running, less than a second left shows the one-second text instead of a formatted
        // duration.
        status = getRemainingTime() < 1000 ?
            AppContextHolder.getContext().getString(R.string.one_sec) :
            DownloadFormat.formatDuration(getRemainingTime());
        break;
      case DownloadManager.STATUS_SUCCESSFUL:
        status = context.getString(R.string.download_complete);
        break;
      // Pending, paused, failed and any other status show the not-available text.
      default:
        status = AppContextHolder.getContext().getString(R.string.na);
        break;
    }
    return status;
  }

  public String getDurationText() {
    // With no known total, shows the not-available text; a finished transfer shows only the total
    // size; otherwise shows progress text built from both byte counts.
    return totalBytes == 0 ?
        AppContextHolder.getContext().getString(R.string.na) :
        bytesDownloaded == totalBytes ?
            FileSizeFormatter.format(totalBytes) :
            DownloadFormat.formatProgressText(bytesDownloaded, totalBytes);
  }

  public String getHost() {
    return url.getHost();
  }

  public String getAbbreviatedHost(int maxWidth) {
    // Shortens the host to fit maxWidth characters for the notification's info field.
    return StringUtils.abbreviate(url.getHost(), maxWidth);
  }

  @Override
  public long getId() {
    return id;
  }

  public Download withId(long id) {
    return this; // id is already final
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in the same order as the reads in the Parcel constructor.
    dest.writeValue(url);
    dest.writeParcelable(tempFile, flags);
    dest.writeParcelable(destinationFile, flags);
    dest.writeString(fileName);
    dest.writeString(name);
    dest.writeString(md5Sum);
    dest.writeString(tempSuffix);
    dest.writeInt(connectionTimeout);
    dest.writeInt(readTimeout);
    dest.writeInt(maxRetries);
    dest.writeInt(bufferSize);
    dest.writeInt(progress);
    dest.writeInt(errorCode);
    dest.writeInt(retryCount);
    dest.writeInt(status);
    dest.writeInt(notificationVisibility);
    dest.writeLong(bytesDownloaded);
    dest.writeLong(totalBytes);
    dest.writeLong(startTime);
    dest.writeLong(endTime);
    dest.writeLong(id);
    dest.writeByte((byte) (redownload ? 1 : 0));
    dest.writeByte((byte) (cancelled ? 1 : 0));
    dest.writeByte((byte) (active ? 1 : 0));
    dest.writeByte((byte) (resumeOnBoot ? 1 : 0));
  }

  /**
   * Lets Parcel and Bundle rebuild Download objects, as DownloadRequest does when it reads its
   * download list.
   */
  public static final Creator<Download> CREATOR = new Creator<Download>() {
    @Override
    public Download createFromParcel(Parcel in) {
      return new Download(in);
    }

    @Override
    public Download[] newArray(int size) {
      return new Download[size];
    }
  };

  /**
   * Fluent builder for new downloads; any setting left unchanged keeps the default given below.
   */
  public static final class DownloadBuilder {

    private final URL url;
    private String fileName;
    private String name;
    private LocalFile destinationFile;
    private LocalFile tempFile;
    /**
     * Appended to the destination's path to form the temp file path.
     */
    private String tempSuffix = ".download";
    private String md5Sum;
    private boolean redownload = false;
    private int connectionTimeout = 1000;
    private int readTimeout = 0;
    private int maxRetries = 50;
    private int bufferSize = 32768;
    private boolean active = true;
    private boolean resumeOnBoot = true;

    /**
     * Has no destination, so name, fileName and tempFile stay null until they are set; a malformed
     * URL throws IllegalArgumentException.
     */
    public DownloadBuilder(String url) {
      this(parseUrl(url), null);
    }

    public DownloadBuilder(URL url, LocalFile destinationFile) {
      this.url = url;
      this.destinationFile = destinationFile;
      if (destinationFile != null) {
        // For example, a destination of /sdcard/a.zip gives the temp file /sdcard/a.zip.download,
        // and both name and fileName become a.zip.
        tempFile = new LocalFile(this.destinationFile.getAbsolutePath() + tempSuffix);
        name = fileName = destinationFile.getName();
      }
    }

    public DownloadBuilder setName(String name) {
      this.name = name;
      return this;
    }

    public DownloadBuilder setFileName(String fileName) {
      this.fileName = fileName;
      return this;
    }

    /**
     * Replaces only the destination: name and fileName keep their earlier values, and build()
     * derives the temp file from the new destination.
     */
    public DownloadBuilder setDestination(File destinationFile) {
      this.destinationFile = new LocalFile(destinationFile);
      return this;
    }

    public DownloadBuilder setRedownload(boolean redownload) {
      this.redownload = redownload;
      return this;
    }

    public Download build() {
      if (destinationFile != null) {
        // Recomputed here so that a destination set after construction still gets a matching temp
        // file.
        tempFile = new LocalFile(destinationFile.path + tempSuffix);
      }
      return new Download(this);
    }
  }

}
