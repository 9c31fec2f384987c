package com.jrummyapps.android.io.storage;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.io.common.IoUtils;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.tools.Box;
import com.jrummyapps.android.shell.tools.ToolboxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One line of /proc/mounts: device, mount path, filesystem type, options, dump and pass.
 */
public class MountPoint implements Parcelable {

  private final String  device;
  private final String  path;
  private final String  fsType;
  private       String  options;
  private       String  dump;
  private       String  pass;

  /**
   * Lines that fail to parse are skipped. If reading the file throws, the mounts are read through
   * the shell using cat instead. If both ways fail, the list is empty.
   */
  public static List<MountPoint> getMountPoints() {
    List<MountPoint> mountPoints = new ArrayList<>();
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/mounts"));
      for (String line = reader.readLine(); line != null; line = reader.readLine()) {
        try {
          mountPoints.add(parseLine(line));
        } catch (MountPointParseException ignored) {}
      }
    } catch (IOException e) {
      // Fall back to reading /proc/mounts through the shell
      if (ToolboxUtils.isAvailable()) {
        String catPath = Box.find("cat");
        if (catPath != null) {
          CommandResult result = Shell.run(new String[]{catPath + " /proc/mounts"});
          if (result.isSuccessful() && result.hasOutput()) {
            for (String line : result.stdout.split("\n")) {
              try {
                mountPoints.add(parseLine(line));
              } catch (MountPointParseException ignored) {}
            }
          }
        }
      }
    } finally {
      IoUtils.closeQuietly(reader);
    }
    return mountPoints;
  }

  /**
   * Walks up from the absolute path until a mount path matches exactly. "/" is tried last. The
   * first match in list order wins. If nothing matches, it throws an unchecked
   * MountPointParseException.
   */
  public static MountPoint findForPath(String path) {
    List<MountPoint> mountPoints = getMountPoints();
    // Relative paths are resolved against the working directory. Symbolic links and ".." are not
    // resolved.
    path = new File(path).getAbsolutePath();
    while (true) {
      for (MountPoint mountPoint : mountPoints) {
        if (mountPoint.getPath().equals(path)) {
          return mountPoint;
        }
      }
      if (path.equals("/")) {
        throw new MountPointParseException("Could not find mount point for '" + path + "'");
      } else {
        path = new File(path).getParent();
        if (path == null) {
          path = "/";
        }
      }
    }
  }

  /**
   * Parses a line from /proc/mounts
   *
   * @param line The line that we want to parse
   * @return a MountPoint of that line
   */
  public static MountPoint parseLine(String line) {
    try {
      // We try to use a split to chunk the string
      String[] parts = line.split("\\s+");

      String device = parts[0];
      String path = parts[1];
      String fsType = parts[2];
      String options = parts[3];
      String dump = parts[4];
      String pass = parts[5];
      return new MountPoint(device, path, fsType, options, dump, pass);
    } catch (Exception e) {
      throw new MountPointParseException("Error parsing line '" + line + "'", e);
    }
  }

  public MountPoint(String device, String path, String fsType, String options, String dump, String pass) {
    this.device = device;
    this.path = path;
    this.fsType = fsType;
    this.options = options;
    this.dump = dump;
    this.pass = pass;
  }

  /**
   * Remount the device with specific access rights
   *
   * @param rights The new access rights
   * @return Whether the remount was successful or not
   */
  public boolean remount(String rights) {
    // For each mount binary found, first tries the path alone and then device plus path. The first
    // success updates the cached options.
    for (String mount : Box.findAll("mount")) {
      if (Shell.run(new String[]{String.format("%s -o remount,%s %s", mount, rights, path)}).isSuccessful()) {
        setOptions(rights);
        return true;
      }
      if (Shell.run(new String[]{String.format("%s -o remount,%s %s %s", mount, rights, device, path)}).isSuccessful()) {
        setOptions(rights);
        return true;
      }
    }
    // The last one is a test to see if possibly my Options is outdated
    // ie options might be rw on device but /proc/mounts doesn't say that.
    return getFirstOption().equalsIgnoreCase(rights);
  }

  /**
   * @return The first option which is supposedly the "most" correct mountpoints the
   * device has.
   */
  public String getFirstOption() {
    // Returns the whole string when there is no comma, e.g. "ro" from "ro,seclabel" or from "ro".
    return options.split(",")[0];
  }

  /**
   * Update the Options string to contain a different Option
   */
  public void setOptions(String options) {
    // Replaces the first two characters, so the current options must start with a two-letter flag.
    // For example, "rw" applied to "ro,relatime" gives "rw,relatime".
    this.options = options.toLowerCase(Locale.ENGLISH) + this.options.substring(2);
  }

  /**
   *
   * @return Whether the devices is readOnly
   */
  public boolean isReadOnly() {
    return getFirstOption().equals("ro");
  }

  public String getDevice() {
    return device;
  }

  public String getPath() {
    return path;
  }

  public String getFsType() {
    return fsType;
  }

  @Override
  public String toString() {
    return device + " " + path + " " + fsType + " " + options + " " + dump + " " + pass;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The field order must stay the same as the reads in MountPoint(Parcel).
    dest.writeString(this.device);
    dest.writeString(this.path);
    dest.writeString(this.fsType);
    dest.writeString(this.options);
    dest.writeString(this.dump);
    dest.writeString(this.pass);
  }

  protected MountPoint(Parcel in) {
    this.device = in.readString();
    this.path = in.readString();
    this.fsType = in.readString();
    this.options = in.readString();
    this.dump = in.readString();
    this.pass = in.readString();
  }

  public static final Creator<MountPoint> CREATOR = new MountPointCreator();
}
