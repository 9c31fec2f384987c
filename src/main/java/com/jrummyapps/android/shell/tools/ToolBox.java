/*
 * Wraps the toolbox binary as a process-wide singleton whose command list is read once through the
 * inherited readCommands and then cached. Command checks first consult that list and then a fixed
 * list of known toolbox command names, which counts only when the binary itself exists.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

/**
 * An implementation of the toolbox app. Provides convenience methods for listing and accessing
 * the commands provided by the toolbox binary.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class ToolBox extends Box {

  /**
   * Singleton instance of {@link ToolBox}
   */
  private static volatile ToolBox instance = null;

  /**
   * Get the singleton instance of {@link ToolBox}
   */
  public static ToolBox getInstance() {
    // Double-checked locking on the volatile field creates at most one instance even when several
    // threads call this at once.
    if (instance == null) {
      synchronized (ToolBox.class) {
        if (instance == null) {
          instance = new ToolBox();
        }
      }
    }

    return instance;
  }

  /**
   * Known toolbox commands, checked when a command is not in the list read from the binary.
   */
  private static final String[] toolNames = {
      "cat",
      "chcon",
      "chmod",
      "chown",
      "clear",
      "cmp",
      "cp",
      "date",
      "dd",
      "df",
      "dmesg",
      "du",
      "getenforce",
      "getevent",
      "getprop",
      "getsebool",
      "grep",
      "hd",
      "id",
      "ifconfig",
      "iftop",
      "insmod",
      "ioctl",
      "ionice",
      "kill",
      "ln",
      "load_policy",
      "log",
      "ls",
      "lsmod",
      "lsof",
      "md5",
      "mkdir",
      "mkswap",
      "mount",
      "mv",
      "nandread",
      "netstat",
      "newfs_msdos",
      "notify",
      "printenv",
      "ps",
      "readlink",
      "renice",
      "restorecon",
      "rm",
      "rmdir",
      "rmmod",
      "route",
      "runcon",
      "schedtop",
      "sendevent",
      "setconsole",
      "setenforce",
      "setprop",
      "setsebool",
      "sleep",
      "smd",
      "start",
      "stop",
      "swapoff",
      "swapon",
      "sync",
      "top",
      "touch",
      "umount",
      "uptime",
      "vmstat",
      "watchprops",
      "wipe"
  };

  private ToolBox() {
    super("toolbox");
  }

  @Override
  public List<String> getCommands() {
    if (commands == null) {
      // Read on first use and reused by every later call, including the lookups in
      // isCommandAvailable.
      commands = readCommands();
    }
    return commands;
  }

  @Override
  public boolean isCommandAvailable(String command) {
    // A command in the read list is available outright. Otherwise a name from toolNames still
    // counts when exists() reports the binary present, so getprop missing from a short list
    // returns true only if toolbox exists; an unknown name returns false.
    if (!getCommands().contains(command)) {
      for (String cmd : toolNames) {
        if (TextUtils.equals(cmd, command)) {
          return exists();
        }
      }
      return false;
    }
    return true;
  }


  // Used by CREATOR; it does not touch the singleton field, so an unparceled copy is a separate
  // instance from getInstance().
  ToolBox(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<ToolBox> CREATOR = new Parcelable.Creator<ToolBox>() {
    public ToolBox createFromParcel(Parcel source) {
      return new ToolBox(source);
    }

    public ToolBox[] newArray(int size) {
      return new ToolBox[size];
    }
  };
}
