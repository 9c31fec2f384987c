/*
 * Background task that records a file's length and the free, total and used bytes of the
 * filesystem holding it. When it finishes, it posts itself on the default EventBus so subscribers
 * can read the filled-in fields. The same object is Parcelable and carries the file and all four
 * numbers. Until doInBackground has run, the numbers are 0.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StatFs;

import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.storage.MountPoint;
import com.jrummyapps.android.util.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * Task for gathering an statistics about a directories disk usage.
 */
public class DiskUsage extends AsyncTask<Void, Void, Void> implements Parcelable {

  /** The directory to for which to gather disk usage statistics for */
  public final LocalFile file;
  public long fileSize;
  public long freeBytes;
  public long totalBytes;
  public long usedBytes;

  public DiskUsage(LocalFile directory) {
    this.file = directory;
  }

  @Override
  public Void doInBackground(Void... params) {
    try {
      fileSize = file.length();
      // Picks the path to query. With no mount point found it falls back to primary external
      // storage, a "/" mount is swapped for "/system", and any other mount uses its own path.
      MountPoint mountPoint = MountPoint.findMountPointOrNull(file.path);
      String path = mountPoint == null
          ? ExternalStorage.getExternalStorageDirectory().getAbsolutePath()
          : mountPoint.getPath().equals("/")
              ? "/system"
              : mountPoint.getPath();
      StatFs statFs = new StatFs(path);
      freeBytes = ExternalStorage.getAvailableBytes(statFs);
      totalBytes = ExternalStorage.getTotalBytes(statFs);
      // Used bytes are derived, not measured: for example, 32,000 total and 12,000 free give
      // 20,000 used.
      usedBytes = totalBytes - freeBytes;
    } catch (Exception e) {
      // Any failure is only logged, leaving fields not yet set at 0, and onPostExecute still posts
      // the event.
      ErrorLogger.logError(e);
    }
    return null;
  }

  @Override
  public void onPostExecute(Void aVoid) {
    EventBus.getDefault().post(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order file, file size, free, total, used must match the Parcel constructor.
    dest.writeParcelable(this.file, flags);
    dest.writeLong(this.fileSize);
    dest.writeLong(this.freeBytes);
    dest.writeLong(this.totalBytes);
    dest.writeLong(this.usedBytes);
  }

  protected DiskUsage(Parcel in) {
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
    this.fileSize = in.readLong();
    this.freeBytes = in.readLong();
    this.totalBytes = in.readLong();
    this.usedBytes = in.readLong();
  }

  public static final Creator<DiskUsage> CREATOR = new Creator<DiskUsage>() {
    @Override
    public DiskUsage createFromParcel(Parcel source) {
      return new DiskUsage(source);
    }

    @Override
    public DiskUsage[] newArray(int size) {
      return new DiskUsage[size];
    }
  };
}
