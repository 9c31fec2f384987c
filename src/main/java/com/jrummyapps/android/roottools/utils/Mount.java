package com.jrummyapps.android.roottools.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.jrummyapps.android.roottools.shell.CommandResult;
import com.jrummyapps.android.roottools.shell.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that represents a line from the output of /proc/mounts.
 */
public class Mount implements Parcelable {

  public static final File MOUNTS_FILE = new File("/proc/mounts");

  public final String device;
  public final String mountPoint;
  public final String fsType;
  public final String line;
  /**
   * These stay mutable: accessMode follows each successful remount, while options keeps the parsed
   * value that getDefaultMode relies on.
   */
  public String options;
  public String accessMode;

  /**
   * Finds the mount point for a given file path.
   *
   * @param path the file path
   * @return a {@link Mount} object or null if not found
   */
  public static Mount findMount(File path) {
    return findMount(path.getAbsolutePath());
  }

  /**
   * Finds the mount point for a given file path.
   *
   * @param path the file path
   * @return a {@link Mount} object or null if not found
   */
  public static Mount findMount(String path) {
    // Reads the mount table fresh on every call.
    final List<Mount> mounts = getMounts();
    if (mounts.isEmpty()) {
      return null;
    }

    String file = new File(path).getAbsolutePath();

    // Walks up from the path toward the root and returns the first exact mount-point match. For
    // example, /system/app/a.apk checks itself, /system/app, /system and then /. If two mounts
    // share a mount point, the earlier entry wins.
    while (file != null) {
      for (Mount mount : mounts) {
        if (mount.mountPoint.equals(file)) {
          return mount;
        }
      }

      if (file.equals(File.separator)) {
        return null;
      }

      file = new File(file).getParent();
      // A null parent falls back to the separator so that the root is still checked before the
      // loop ends.
      file = file == null ? File.separator : file;
    }
    return null;
  }

  /**
   * Get the mount points from /proc/mounts. If /proc/mounts is not readable, we resort to a
   * shell command
   *
   * @return a list of mounts
   */
  public static List<Mount> getMounts() {
    if (MOUNTS_FILE.canRead()) {
      List<Mount> mounts = new ArrayList<>();
      BufferedReader bufferedReader = null;
      try {
        bufferedReader = new BufferedReader(new FileReader(MOUNTS_FILE));
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          try {
            mounts.add(new Mount(line));
          } catch (Exception e) {
            Log.d(Mount.class.getSimpleName(), "failed parsing line: " + line, e);
          }
        }
      } catch (IOException e) {
        Log.e(Mount.class.getSimpleName(), "Failed reading /proc/mounts", e);
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException ignored) {
          }
        }
      }
      // After an IOException this still returns the lines parsed before the failure.
      return mounts;
    } else {
      return readMountsFromShell();
    }
  }

  private static List<Mount> readMountsFromShell() {
    List<Mount> mounts = new ArrayList<>();
    CommandResult shellResult = Shell.ROOT.run("cat " + MOUNTS_FILE.getPath());
    // A failed command or empty output yields an empty list, not null.
    if (shellResult.isSuccessful() && !TextUtils.isEmpty(shellResult.stdout)) {
      String lines[] = shellResult.stdout.split("\n");
      for (String line : lines) {
        try {
          mounts.add(new Mount(line));
        } catch (Exception e) {
          Log.e(Mount.class.getSimpleName(), "Failed parsing " + line, e);
        }
      }
    }
    return mounts;
  }

  /**
   * Remounts read-write only when the mount is read-only. Afterwards it restores the default mode,
   * which does nothing when the mode already matches.
   */
  public static CommandResult executeWithMount(File file, String... command) {
    Mount mount = findMount(file);
    if (mount != null && mount.isReadOnly()) {
      mount.remountReadWrite();
    }

    CommandResult shellResult = Shell.ROOT.run(command);

    if (mount != null) {
      mount.restoreDefaultMode();
    }

    return shellResult;
  }

  /**
   * Mounts are deduplicated by their raw line, so each file system is remounted and restored once
   * even when several files share it.
   */
  public static CommandResult executeWithMounts(File[] files, String... command) {
    List<Mount> mounts = new ArrayList<>();
    for (File file : files) {
      Mount mount = findMount(file);
      if (mount == null) {
        continue;
      }
      boolean contains = false;
      for (Mount m : mounts) {
        if (m.line.equals(mount.line)) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        mounts.add(mount);
      }
    }

    for (Mount mount : mounts) {
      if (mount != null && mount.isReadOnly()) {
        mount.remountReadWrite();
      }
    }

    CommandResult shellResult = Shell.ROOT.run(command);

    for (Mount mount : mounts) {
      if (mount != null) {
        mount.restoreDefaultMode();
      }
    }

    return shellResult;
  }

  /**
   * Fields are split on runs of whitespace. A line with fewer than four fields throws here, and
   * getMounts catches that and skips the line. The access mode is the first option, e.g.
   * "ro,relatime" gives "ro".
   */
  private Mount(String line) {
    String[] fields = line.split("\\s+");
    this.line = line;
    this.device = fields[0];
    this.mountPoint = fields[1];
    this.fsType = fields[2];
    this.options = fields[3];
    this.accessMode = fields[3].split(",")[0];
  }

  /**
   * Remounts a mounted file system.
   *
   * @param accessMode "rw" for read-write. "ro" for read only.
   * @return true if mode change was successful, false if it failed
   */
  public boolean remount(String accessMode) {
    // For each mount binary, it tries first without and then with the device name. The first
    // success records the new mode.
    for (String mountBinary : BinaryUtils.findBinaries("mount")) {
      // Try mounting without device name
      if (Shell.ROOT.run(String.format("%s -o remount,%s %s", mountBinary, accessMode, this.mountPoint)).isSuccessful()) {
        this.accessMode = accessMode;
        return true;
      }

      // Try mounting with device name in case the above failed
      if (Shell.ROOT.run(String.format("%s -o remount,%s %s %s", mountBinary, accessMode, device, this.mountPoint))
          .isSuccessful()) {
        this.accessMode = accessMode;
        return true;
      }
    }
    // If every attempt fails, accessMode is unchanged and the result is true only when the
    // requested mode is the default one.
    return accessMode.equals(getDefaultMode());
  }

  /**
   * Remounts a mounted file system with its default access mode.
   *
   * @return true if mode change was successful, false if it failed
   */
  public boolean restoreDefaultMode() {
    // Skips the shell when the current mode already equals the default.
    return accessMode.equals(getDefaultMode()) || remount(getDefaultMode());
  }

  /**
   * Remounts a mounted file system in read-write mode.
   *
   * @return true if mode change was successful, false if it failed
   */
  public boolean remountReadWrite() {
    return remount("rw");
  }

  /**
   * Comes from options as parsed, which remount never changes.
   */
  public String getDefaultMode() {
    String[] mountOptionList = options.split(",");
    return mountOptionList[0];
  }

  /**
   * Check to see if the mount is read only or not.
   *
   * @return true if read only, false if not
   */

  public boolean isReadOnly() {
    return accessMode.equals("ro");
  }

  ////////////////////////
  // Parcelable methods //
  ////////////////////////

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Order must match the Parcel constructor below.
    dest.writeString(line);
    dest.writeString(device);
    dest.writeString(mountPoint);
    dest.writeString(fsType);
    dest.writeString(options);
    dest.writeString(accessMode);
  }

  protected Mount(Parcel in) {
    line = in.readString();
    device = in.readString();
    mountPoint = in.readString();
    fsType = in.readString();
    options = in.readString();
    accessMode = in.readString();
  }

  public static final Creator<Mount> CREATOR = new MountCreator();
}
