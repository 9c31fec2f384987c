/*
 * Background task that builds two lists of label/value rows for one file. The general rows apply
 * to any file, and extra rows are added for audio, bitmap, font or video files. doInBackground
 * fills both lists on a worker thread, then onPostExecute posts this object on the default
 * EventBus for subscribers to read. The static helpers each take a plain File and return a new
 * list, so they also work on their own. The task is Parcelable and carries both lists and the
 * file.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.jaredrummler.truetype.TrueTypeFile;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.FileType;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.ImageUtils;
import com.jrummyapps.android.util.MimeTypes;
import com.jrummyapps.android.util.StringUtils;
import com.jrummyapps.android.util.TypefaceCache;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * This class is used to get basic and detailed information about a given {@link LocalFile}.
 */
public class FileInformation extends AsyncTask<Void, Void, Void> implements Parcelable {

  /**
   * Each entry is a display label and the ExifInterface tag read for it. getBitmapInfo walks them
   * in this order, so this order is the order of the rows.
   */
  private static final String[][] exifTags = {
      {"Date", ExifInterface.TAG_DATETIME},
      {"Exposure", ExifInterface.TAG_EXPOSURE_TIME},
      {"Aperture", ExifInterface.TAG_F_NUMBER},
      {"Focal length", ExifInterface.TAG_FOCAL_LENGTH},
      {"ISO", ExifInterface.TAG_ISO_SPEED_RATINGS},
      {"Make", ExifInterface.TAG_MAKE},
      {"Model", ExifInterface.TAG_MODEL},
      {"Orientation", ExifInterface.TAG_ORIENTATION},
      {"White balance", ExifInterface.TAG_WHITE_BALANCE},
      {"Flash", ExifInterface.TAG_FLASH},
      {"GPS ALT", ExifInterface.TAG_GPS_ALTITUDE},
      {"GPS LAT", ExifInterface.TAG_GPS_LATITUDE},
      {"GPS LONG", ExifInterface.TAG_GPS_LONGITUDE}
  };

  /** The file to gather information about */
  public final LocalFile file;
  public final List<FileMeta> basicInfo;
  /**
   * Stays empty for types other than audio, bitmap, font and video.
   */
  public final List<FileMeta> detailedInfo;

  public FileInformation(LocalFile file) {
    this.basicInfo = new ArrayList<>();
    this.detailedInfo = new ArrayList<>();
    this.file = file;
  }

  @Override
  public Void doInBackground(Void... params) {
    // Clearing first keeps each list holding only the rows produced by this run.
    basicInfo.clear();
    detailedInfo.clear();
    basicInfo.addAll(getFileInfo(file));
    FileType fileType = file.getFileType();
    if (fileType == FileType.AUDIO) {
      detailedInfo.addAll(getAudioInfo(file));
    } else if (fileType == FileType.BITMAP) {
      detailedInfo.addAll(getBitmapInfo(file));
    } else if (fileType == FileType.FONT) {
      detailedInfo.addAll(getFontInfo(file));
    } else if (fileType == FileType.VIDEO) {
      detailedInfo.addAll(getVideoInfo(file));
    }
    return null;
  }

  @Override
  public void onPostExecute(Void aVoid) {
    EventBus.getDefault().post(this);
  }

  /**
   * Lombok's SneakyThrows lets checked exceptions from the retriever escape without a throws
   * clause, so a failure propagates out of the caller instead of giving an empty list.
   */
  @SneakyThrows
  public static List<FileMeta> getAudioInfo(File file) {
    List<FileMeta> list = new ArrayList<>();
    MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
    mediaRetriever.setDataSource(file.getAbsolutePath());
    // extractMetadata returns null for keys the file lacks, and such rows are still added with a
    // null value.
    list.add(new FileMeta(R.string.artist, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)));
    list.add(new FileMeta(R.string.genre, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
    list.add(new FileMeta(R.string.bitrate, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
    try {
      // Duration arrives as millisecond text. For example, "215000" becomes "3 mins, 35 secs". A
      // null or non-numeric value makes Long.parseLong throw NumberFormatException, which drops
      // only this row.
      list.add(new FileMeta(R.string.duration, formatDuration(Long.parseLong(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false)));
    } catch (NumberFormatException ignored) {
    }
    list.add(new FileMeta(R.string.year, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)));
    list.add(new FileMeta(R.string.title, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)));
    list.add(new FileMeta(R.string.album, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)));
    mediaRetriever.release();
    return list;
  }

  public static List<FileMeta> getBitmapInfo(File file) {
    List<FileMeta> list = new ArrayList<>();
    int[] dimension = ImageUtils.getDimensions(file.getAbsolutePath());
    // The Dimensions row is skipped when either reported size is 0.
    if (dimension[0] != 0 && dimension[1] != 0) {
      list.add(new FileMeta("Dimensions",
          String.format(Locale.ENGLISH, "%d x %d", dimension[0], dimension[1])));
    }
    try {
      ExifInterface exif = new ExifInterface(file.getAbsolutePath());
      for (String[] tag : exifTags) {
        // Altitude and orientation are converted before display. Every other tag is shown as its
        // raw string, which is null when the image lacks it.
        switch (tag[1]) {
          case ExifInterface.TAG_GPS_ALTITUDE:
            // The -1 default marks a missing altitude. A present value such as 12.5 becomes "12.5
            // meters".
            double altitude = exif.getAttributeDouble(tag[1], -1);
            if (altitude != -1) {
              list.add(new FileMeta(tag[0], Double.toString(altitude) + " meters"));
            }
            break;
          case ExifInterface.TAG_ORIENTATION:
            list.add(new FileMeta(tag[0], getOrientationName(exif.getAttributeInt(tag[1], -1))));
            break;
          default:
            list.add(new FileMeta(tag[0], exif.getAttribute(tag[1])));
            break;
        }
      }
    } catch (IOException e) {
      // EXIF data could not be read
    }
    return list;
  }

  public static List<FileMeta> getFontInfo(File file) {
    List<FileMeta> fontMetas = new ArrayList<>();
    // An IOException anywhere in this block is logged, and the rows gathered so far are returned.
    try {
      TrueTypeFile ttfFile = TrueTypeFile.parse(file);
      fontMetas.add(new FileMeta(R.string.font_name, ttfFile.getFontName()));
      fontMetas.add(new FileMeta(R.string.post_script, ttfFile.getPostScriptName()));
      fontMetas.add(new FileMeta(R.string.notice, ttfFile.getNotice()));
      // The italic flag comes from loading the file as a Typeface, not from the TrueType parse.
      // For example, weight class 400 on an italic face gives "400italic".
      String weight = Integer.toString(ttfFile.getWeightClass());
      Typeface typeface = TypefaceCache.loadFileTypeface(file);
      if (typeface != null && typeface.isItalic()) {
        weight += "italic";
      }
      fontMetas.add(new FileMeta(R.string.weight_class, weight));
      if (!ttfFile.getFamilies().isEmpty()) {
        StringBuilder families = new StringBuilder();
        for (String family : ttfFile.getFamilies()) {
          families.append(family).append(", ");
        }
        String s = families.toString();
        // Cuts the trailing ", " left by the loop, so families A and B give "A, B". The isEmpty
        // check keeps this from running on an empty string.
        s = s.substring(0, s.length() - 2);
        fontMetas.add(new FileMeta(R.string.families, s));
      }
    } catch (IOException e) {
      Log.e("FileInformation", "Error parsing font file: " + file, e);
    }
    return fontMetas;
  }

  @SneakyThrows
  public static List<FileMeta> getVideoInfo(File file) {
    List<FileMeta> list = new ArrayList<>();
    MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
    mediaRetriever.setDataSource(file.getAbsolutePath());
    list.add(new FileMeta(R.string.bitrate, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
    try {
      list.add(new FileMeta(R.string.duration, formatDuration(Long.parseLong(mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)), false)));
    } catch (NumberFormatException ignored) {
    }
    list.add(new FileMeta(R.string.width, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
    list.add(new FileMeta(R.string.height, mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
    mediaRetriever.release();
    return list;
  }

  public static List<FileMeta> getFileInfo(File file) {
    List<FileMeta> list = new ArrayList<>();
    // Plain File arguments are wrapped in a LocalFile so its path and permission helpers can be
    // used below.
    LocalFile localFile = file instanceof LocalFile
        ? (LocalFile) file
        : new LocalFile(file);
    list.add(new FileMeta(R.string.location, getStorageLocation(localFile)));
    list.add(new FileMeta(R.string.path, localFile.path));
    // When the canonical path differs from the absolute path, the canonical one is shown as an
    // extra symlink row.
    if (!localFile.getCanonicalPath().equals(localFile.getAbsolutePath())) {
      list.add(new FileMeta(R.string.symlink, localFile.getCanonicalPath()));
    }
    SimpleDateFormat dateFormat = DateFormats.getDefault();
    long lastModified = localFile.lastModified();
    // A lastModified of 0 also falls on the "N/A" side.
    if (lastModified > 1168473600000L) {
      // timestamps up to January 11, 2007 (UTC) are shown as unknown
      list.add(new FileMeta(R.string.last_modified, dateFormat.format(lastModified)));
    } else {
      list.add(new FileMeta(R.string.last_modified, "N/A"));
    }
    // Size and MIME type rows are added only when isFile() is true, so directories get neither
    // row.
    if (localFile.isFile()) {
      list.add(new FileMeta(R.string.size,
          Formatter.formatFileSize(AppContextHolder.getContext(), localFile.length())));
      list.add(new FileMeta(R.string.mime_type,
          MimeTypes.getInstance().getMimeTypeOfFile(localFile)));
    }

    FilePermission fs = localFile.getPermission();
    // With no permission data, none of the inode, permission, uid or gid rows are added. An inode
    // of -1 drops only the inode row.
    if (fs != null) {
      if (fs.inode != -1) {
        list.add(new FileMeta(R.string.inode, Long.toString(fs.inode)));
      }
      list.add(new FileMeta(R.string.permissions, fs.permissions + "/" + fs.octalMode));
      list.add(new FileMeta(R.string.uid, String.format(Locale.ENGLISH, "%d/%s", fs.uid, fs.getOwnerOctal())));
      list.add(new FileMeta(R.string.gid, String.format(Locale.ENGLISH, "%d/%s", fs.gid, fs.getGroupOctal())));
    }
    return list;
  }

  /**
   * Get the display name for the storage location the file is on.
   */
  public static String getStorageLocation(File file) {
    String location;
    // Checks run in order: primary storage first, then removable storage, then a name taken from
    // the path's first directory.
    if (ExternalStorage.isPrimaryVolume(file) || ExternalStorage.isInPrimaryVolume(file)) {
      location = AppContextHolder.getContext().getString(R.string.internal_storage);
    } else if (ExternalStorage.isRemovableVolume(file) || ExternalStorage.isMountedRemovable(file)) {
      location = AppContextHolder.getContext().getString(R.string.sdcard);
    } else {
      File parentFile = file.getParentFile();
      // A file whose parent sits directly under "/", such as /system/build.prop, is reported as
      // the root directory.
      if (parentFile == null || TextUtils.equals(parentFile.getParent(), "/")) {
        location = AppContextHolder.getContext().getString(R.string.root_directory);
      } else {
        // Strips the leading "/" from the canonical path and keeps the first segment. For example,
        // /data/app/x.apk gives "data", which is shown as user data. /vendor/lib/y.so gives
        // "vendor", which goes to capitalizeWords.
        String path = ExternalStorage.resolveCanonical(file).getAbsolutePath().substring(1);
        int index = path.indexOf(File.separator);
        String rootName = path.substring(0, index == -1 ? path.length() : index);
        if (rootName.equals("data")) {
          location = AppContextHolder.getContext().getString(R.string.user_data);
        } else {
          location = StringUtils.capitalizeWords(rootName);
        }
      }
    }
    return location;
  }

  /**
   * Maps ExifInterface orientation constants to display text. Any other value returns null,
   * including the -1 passed for a missing tag.
   */
  private static String getOrientationName(int type) {
    switch (type) {
      case ExifInterface.ORIENTATION_UNDEFINED:
        return "undefined";
      case ExifInterface.ORIENTATION_NORMAL:
        return "normal";
      case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
        return "flip horizontal";
      case ExifInterface.ORIENTATION_FLIP_VERTICAL:
        return "flip vertical";
      case ExifInterface.ORIENTATION_ROTATE_90:
        return "rotate 90";
      case ExifInterface.ORIENTATION_ROTATE_180:
        return "rotate 180";
      case ExifInterface.ORIENTATION_ROTATE_270:
        return "rotate 270";
      case ExifInterface.ORIENTATION_TRANSPOSE:
        return "transpose";
      case ExifInterface.ORIENTATION_TRANSVERSE:
        return "transverse";
    }
    return null;
  }

  /**
   * Splits milliseconds into days, hours, minutes and seconds by subtracting each whole unit in
   * turn. It lists only the non-zero parts and adds an "s" to any part above 1. For example,
   * 3,725,000 ms with short units gives "1 hour, 2 mins, 5 secs". Milliseconds left below a whole
   * second are dropped.
   */
  public static String formatDuration(long duration, boolean isLongUnits) {
    if (duration < 1000) {
      // This early return is needed before the trim below, because input under one second would
      // leave every part at 0 and the builder empty.
      return String.format("0 %s", isLongUnits ? "seconds" : "secs");
    }
    String[] units = new String[]{"day", "hour", isLongUnits ? "minute" : "min",
        isLongUnits ? "second" : "sec"};
    long[] values = new long[4];
    values[0] = TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
    duration -= TimeUnit.MILLISECONDS.convert(values[0], TimeUnit.DAYS);
    values[1] = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
    duration -= TimeUnit.MILLISECONDS.convert(values[1], TimeUnit.HOURS);
    values[2] = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS);
    duration -= TimeUnit.MILLISECONDS.convert(values[2], TimeUnit.MINUTES);
    values[3] = TimeUnit.SECONDS.convert(duration, TimeUnit.MILLISECONDS);
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < 4; i++) {
      if (values[i] > 0) {
        sb.append(String.format(Locale.ENGLISH,
            "%d %s%s, ", values[i], units[i], values[i] <= 1 ? "" : "s"));
      }
    }
    String result = sb.toString();
    // Removes the final ", ". At 1000 ms or more, at least one part is non-zero, so there is
    // always something to trim.
    result = result.substring(0, result.length() - 2);
    return result;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Written as basic rows, then detailed rows, then the file, and the Parcel constructor must
    // read in this order.
    dest.writeTypedList(this.basicInfo);
    dest.writeTypedList(this.detailedInfo);
    dest.writeParcelable(this.file, 0);
  }

  protected FileInformation(Parcel in) {
    this.basicInfo = in.createTypedArrayList(FileMeta.CREATOR);
    this.detailedInfo = in.createTypedArrayList(FileMeta.CREATOR);
    this.file = in.readParcelable(LocalFile.class.getClassLoader());
  }

  public static final Parcelable.Creator<FileInformation> CREATOR = new Parcelable.Creator<FileInformation>() {
    @Override
    public FileInformation createFromParcel(Parcel source) {
      return new FileInformation(source);
    }

    @Override
    public FileInformation[] newArray(int size) {
      return new FileInformation[size];
    }
  };
}
