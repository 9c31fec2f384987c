/*
 * Models one line of /proc/mounts and can remount that mount point read-only or read-write through
 * a root shell. getMounts parses every line, reading the file directly and switching to a root cat
 * when an IOException occurs; findMountPoint walks up from a path to the nearest listed mount. The
 * options string is the mutable state: a successful remount rewrites its leading mode field so
 * that isReadOnly reflects the change without rereading the mounts.
 */
package com.jrummyapps.android.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MountPoint implements Parcelable {

  /**
   * These three are fixed at parse time; of the non-final fields only options changes afterward,
   * through setMode.
   */
  private final String device;
  private final String mountPoint;
  private final String fsType;

  private String options;
  private String dump;
  private String pass;

  /**
   * Parse the contents of /proc/mounts into a list of MountPoints
   */
  public static List<MountPoint> getMounts() {

    List<MountPoint> mountPoints = new ArrayList<>();

    BufferedReader reader = null;

    try {
      reader = new BufferedReader(new FileReader("/proc/mounts"));
      String line = reader.readLine();

      while (line != null) {
        // A line that fails to parse is skipped instead of ending the whole read.
        try {
          mountPoints.add(new MountPoint(line));
        } catch (MountPointException ignored) {
        }
        line = reader.readLine();
      }

    } catch (IOException e) {
      // When the file cannot be opened or read, the same parsing is applied to each stdout line of
      // a root cat.
      CommandResult result = ShellHolder.root.run(new String[]{"cat /proc/mounts"});
      if (result.isSuccessful()) {
        for (String line : result.stdout) {
          try {
            mountPoints.add(new MountPoint(line));
          } catch (MountPointException ignored) {
          }
        }
      }
    } finally {
      // Runs on every path, including when the reader was never opened.
      IoUtils.closeQuietly(reader);
    }

    return mountPoints;
  }

  /**
   * Find the mount point that contains the given path
   */
  public static MountPoint findMountPoint(String path) throws MountPointException {
    // The mount list is read once per call; the absolute path is compared without resolving links.
    // E.g. /system/app/x checks /system/app/x, then /system/app, then /system, then /.
    List<MountPoint> mounts = getMounts();
    File file = new File(path);
    String pathStr = file.getAbsolutePath();
    while (true) {
      for (MountPoint mount : mounts) {
        if (mount.getMountPoint().equals(pathStr)) {
          return mount;
        }
      }
      // "/" is the last candidate; if no mount lists it, the search ends with MountPointException.
      if (pathStr.equals("/")) {
        throw new MountPointException("Could not find mount point for '" + pathStr + "'");
      }
      pathStr = new File(pathStr).getParent();
      // A null parent restarts the check from "/", which then either matches or throws.
      if (pathStr == null) {
        pathStr = "/";
      }
    }
  }

  /**
   * Returns the mount point that contains the given path. If no mount point can be found
   * it will return null instead of throwing a MountPointException.
   */
  public static MountPoint findMountPointOrNull(String path) {
    MountPoint mountPoint = null;
    try {
      mountPoint = findMountPoint(path);
    } catch (MountPointException ignored) {
    }
    return mountPoint;
  }

  private MountPoint(String mountLine) throws MountPointException {
    try {
      // Splits on runs of whitespace; fields past the sixth are ignored, and fewer than six throw
      // an index exception that is rethrown as MountPointException.
      String[] split = mountLine.split("\\s+");
      device = split[0];
      mountPoint = split[1];
      fsType = split[2];
      options = split[3];
      dump = split[4];
      pass = split[5];
    } catch (Exception e) {
      throw new MountPointException("Error parsing line from /proc/mounts", e);
    }
  }

  public boolean remount(String mode) {
    // Tries each mount binary with three argument forms in order; the first command that succeeds
    // updates the cached mode and stops the search.
    for (String mountBinary : BinaryFinder.findAllBinaries("mount")) {
      String[] commands = {
          String.format("%s -o remount,%s %s", mountBinary, mode, mountPoint),
          String.format("%s -o remount,%s %s %s", mountBinary, mode, device, mountPoint),
          String.format("%s -o %s,remount %s", mountBinary, mode, mountPoint)
      };
      for (String command : commands) {
        CommandResult result = ShellHolder.root.run(new String[]{command});
        if (result.isSuccessful()) {
          setMode(mode);
          return true;
        }
      }
    }
    // When every command fails, success is reported only if the cached mode already equals the
    // requested one, ignoring case.
    return getMode().equalsIgnoreCase(mode);
  }

  public String getMode() {
    // The mode is the first comma-separated option, e.g. "rw" from "rw,relatime".
    return options.split(",")[0];
  }

  public void setMode(String mode) {
    // Replaces the first two characters of options, so the current mode must be two characters
    // long, such as ro or rw; e.g. "ro,relatime" with mode "RW" becomes "rw,relatime".
    options = mode.toLowerCase(Locale.ENGLISH) + options.substring(2);
  }

  public boolean isReadOnly() {
    String mode = getMode();
    return mode.equals("ro");
  }

  public String getDevice() {
    return device;
  }

  public String getMountPoint() {
    return mountPoint;
  }

  /**
   * Returns the same value as getMountPoint.
   */
  public String getPath() {
    return mountPoint;
  }

  public String getFsType() {
    return fsType;
  }

  @Override
  public String toString() {
    return device + " " + mountPoint + " " + fsType + " " + options + " " + dump + " " + pass;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The write order must match the Parcel constructor below, which reads the fields back in the
    // same sequence.
    parcel.writeString(device);
    parcel.writeString(mountPoint);
    parcel.writeString(fsType);
    parcel.writeString(options);
    parcel.writeString(dump);
    parcel.writeString(pass);
  }

  protected MountPoint(Parcel parcel) {
    device = parcel.readString();
    mountPoint = parcel.readString();
    fsType = parcel.readString();
    options = parcel.readString();
    dump = parcel.readString();
    pass = parcel.readString();
  }

  public static final Creator<MountPoint> CREATOR = new Creator<MountPoint>() {
    @Override
    public MountPoint createFromParcel(Parcel parcel) {
      return new MountPoint(parcel);
    }

    @Override
    public MountPoint[] newArray(int size) {
      return new MountPoint[size];
    }
  };

  /**
   * Thrown when a mounts line cannot be parsed or when no mount point contains a path.
   */
  public static class MountPointException extends Exception {

    public MountPointException(String message) {
      super(message);
    }

    public MountPointException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
