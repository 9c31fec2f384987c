/*
 * Static helpers that find storage paths from environment variables, classify a file against the
 * volumes StorageManager reports, and size a file system through StatFs. Every volume test first
 * resolves the file to its canonical path, then scans the volume list: the is...Volume checks need
 * the path to equal a volume root, while the in/mounted checks need it to lie strictly beneath
 * one. getStorageLabel chains these checks in a fixed order, so a primary match takes priority
 * over removable and USB.
 */
package com.jrummyapps.android.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class ExternalStorage extends Environment {

  /**
   * Read once when the class loads and never refreshed; findInPath searches these directories in
   * this order, and the built-in list is used only when PATH is unset.
   */
  public static final String[] pathDirs = getEnvOrDefault("PATH", "/sbin:/vendor/bin:/system/sbin:/system/bin:/system/xbin:/vendor/bin").split(":");

  @Deprecated
  public static File getEmulatedStorageSource() {
    // Returns null when EMULATED_STORAGE_SOURCE is unset or names no existing path, because no
    // default is supplied.
    return findFirstExisting("EMULATED_STORAGE_SOURCE");
  }

  @SuppressLint("SdCardPath")
  public static File getExternalStorage() {
    // The environment value is tried first; /sdcard is checked only when the variable is unset,
    // empty or names nothing that exists.
    return findFirstExisting("EXTERNAL_STORAGE", "/sdcard");
  }

  /**
   * Determine if a file is on the primary volume.
   */
  public static boolean isPrimaryVolume(File file) {
    // Matches only a volume root itself: a file inside the primary volume returns false here and
    // is handled by isInPrimaryVolume.
    String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      if (vol.getType() == StorageVolume.VolumeType.PRIMARY && vol.getPath().equals(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine if a file is in the primary volume.
   */
  public static boolean isInPrimaryVolume(File file) {
    String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      // Appending the separator stops a sibling such as /a/b0 from matching a volume at /a/b, and
      // also excludes the volume root itself.
      if (vol.getType() == StorageVolume.VolumeType.PRIMARY && path.startsWith(vol.getPath() + File.separator)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isOnPrimaryStorage(File file) {
    return isInPrimaryVolume(file);
  }

  public static boolean isOnSecondaryStorage(File file) {
    return isMountedRemovable(file);
  }

  /**
   * Determine if a file is on a removable volume.
   */
  public static boolean isRemovableVolume(File file) {
    final String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      if (vol.getType() == StorageVolume.VolumeType.REMOVABLE && vol.getPath().equals(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine if a file is in a mounted removable or USB volume.
   */
  public static boolean isMountedRemovable(File file) {
    final String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      // USB volumes count as removable here, unlike isRemovableVolume, which checks only
      // REMOVABLE.
      boolean isRemovable = vol.getType() == StorageVolume.VolumeType.REMOVABLE || vol.getType() == StorageVolume.VolumeType.USB;
      // The volume's state must equal MEDIA_MOUNTED exactly before its path is compared.
      if (isRemovable && vol.getState().equals(Environment.MEDIA_MOUNTED) && path.startsWith(vol.getPath() + File.separator)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine if a file is on a USB volume.
   */
  public static boolean isUsbVolume(File file) {
    final String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      if (vol.getType() == StorageVolume.VolumeType.USB && vol.getPath().equals(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determine if a file is in a mounted USB volume.
   */
  public static boolean isMountedUsb(File file) {
    final String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      if (vol.getType() == StorageVolume.VolumeType.USB && vol.getState().equals(Environment.MEDIA_MOUNTED) && path.startsWith(vol.getPath() + File.separator)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether a path is on local non-removable storage.
   */
  public static boolean isLocalStorage(File file) {
    String path = resolveCanonical(file).getAbsolutePath();
    for (StorageVolume vol : StorageManager.getInstance().getVolumes()) {
      // Any volume of these four types whose path is a plain string prefix of the file's path
      // makes it non-local; ROOT volumes are skipped, and when nothing matches the result is true.
      switch (vol.getType()) {
        case PRIMARY:
        case REMOTE:
        case REMOVABLE:
        case USB:
          if (path.startsWith(vol.getPath())) {
            return false;
          }
          break;
        default:
          break;
      }
    }
    return true;
  }

  /**
   * Returns the volume label for a file, "Local Storage" if it is on no known volume.
   */
  public static String getStorageLabel(File file) {
    String label = "Local Storage";
    String resource = null;
    // Order settles overlaps: a file matching both a primary and a removable volume gets the
    // internal label.
    if (isPrimaryVolume(file) || isInPrimaryVolume(file)) {
      label = "Internal Storage";
      resource = "storage_internal";
    } else if (isRemovableVolume(file) || isMountedRemovable(file)) {
      label = "SD card";
      resource = "storage_sd_card";
    } else if (isUsbVolume(file) || isMountedUsb(file)) {
      label = "USB drive";
      resource = "storage_usb_drive";
    }
    // English locales keep the hard-coded text; others look up the framework string by name and
    // keep the English text when the identifier is 0. "Local Storage" has no resource name, so it
    // is never translated.
    if (resource != null && !Locale.getDefault().getLanguage().startsWith("en")) {
      int id = Resources.getSystem().getIdentifier(resource, "string", "android");
      if (id != 0) {
        label = Resources.getSystem().getString(id);
      }
    }
    return label;
  }

  /**
   * Resolve a canonical path to handle things like /sdcard symbolic links.
   */
  public static File resolveCanonical(File path) {
    File resolved;
    try {
      // When canonicalization fails, the original file is returned unchanged.
      resolved = path.getCanonicalFile();
    } catch (IOException e) {
      return path;
    }
    // Recurses while canonicalization still changes the path and stops once a pass leaves it the
    // same.
    if (!resolved.getAbsolutePath().equals(path.getAbsolutePath())) {
      return resolveCanonical(resolved);
    }
    return resolved;
  }

  public static long getAvailableBytes(StatFs stat) {
    long availableBlocks;
    long blockSize;
    // API 18 and later use the long getters; older releases use the int ones, widened to long
    // before the multiply, e.g. 1000 blocks of 4096 bytes gives 4096000.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      availableBlocks = stat.getAvailableBlocksLong();
      blockSize = stat.getBlockSizeLong();
    } else {
      availableBlocks = stat.getAvailableBlocks();
      blockSize = stat.getBlockSize();
    }
    return availableBlocks * blockSize;
  }

  public static long getTotalBytes(StatFs stat) {
    long totalBlocks;
    long blockSize;
    // Same version split as getAvailableBytes, but counts every block instead of only the
    // available ones.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      totalBlocks = stat.getBlockCountLong();
      blockSize = stat.getBlockSizeLong();
    } else {
      totalBlocks = stat.getBlockCount();
      blockSize = stat.getBlockSize();
    }
    return totalBlocks * blockSize;
  }

  public static File findInPath(String executable) {
    // Returns the first existing file in PATH order, without checking that it is executable, or
    // null when none exists.
    for (String dir : pathDirs) {
      File f = new File(dir, executable);
      if (f.exists()) {
        return f;
      }
    }
    return null;
  }

  /**
   * @return the first of the external storage, the app's external files directory and its files
   *     directory that the app can write to, or null.
   */
  public static File findWritableDirectory() {
    Context context = AppContextHolder.getContext();
    // A null app context leaves only the external storage directory as a candidate; array order
    // sets the preference.
    File[] dirs = {getExternalStorageDirectory(), context == null ? null : context.getExternalFilesDir(null),
        context == null ? null : context.getFilesDir()};
    for (File dir : dirs) {
      if (dir != null && dir.canWrite()) {
        return dir;
      }
    }
    return null;
  }

  private static String getEnvOrDefault(String key, String def) {
    String val = System.getenv(key);
    return val != null ? val : def;
  }

  private static File findFirstExisting(String envVar, String... defaults) {
    String varValue = System.getenv(envVar);
    File result;
    if (!TextUtils.isEmpty(varValue)) {
      // A value containing colons is treated as a list, and its first existing entry wins; a
      // single value must exist itself.
      if (varValue.contains(":")) {
        String[] paths = varValue.split(":");
        for (String path : paths) {
          result = new File(path);
          if (result.exists()) {
            return result;
          }
        }
      } else {
        result = new File(varValue);
        if (result.exists()) {
          return result;
        }
      }
    }
    // Defaults are reached only when the variable gave no existing path.
    if (defaults != null && defaults.length > 0) {
      for (String path : defaults) {
        result = new File(path);
        if (result.exists()) {
          return result;
        }
      }
    }
    return null;
  }

}
