/*
 * Wraps the busybox binary as a process-wide singleton and lists its applets lazily: the first
 * getCommands call runs the binary and caches the list in the inherited commands field.
 * listApplets first asks busybox for a one-per-line list and, if that fails, parses the applet
 * section of its plain usage output.
 */
package com.jrummyapps.android.shell.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellExecutor;

/**
 * An implementation of the BusyBox app. Provides convenience methods for listing and accessing
 * the commands provided by the BusyBox binary.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class BusyBox extends Box {

  /**
   * Singleton instance of {@link BusyBox}
   */
  private static volatile BusyBox instance = null;

  /**
   * Get the singleton instance of {@link BusyBox}
   */
  public static BusyBox getInstance() {
    if (instance == null) {
      synchronized (BusyBox.class) {
        if (instance == null) {
          instance = new BusyBox();
        }
      }
    }

    return instance;
  }

  private BusyBox() {
    super("busybox");
  }

  @Override
  public List<String> getCommands() {
    // Cached after the first call; since listApplets returns an empty list rather than null, a
    // failed listing is not retried.
    if (commands == null) {
      commands = listApplets(absolutePath);
    }
    return commands;
  }

  public static List<String> listApplets(String busybox) {
    final List<String> applets = new ArrayList<>();

    // The path is quoted so that a path containing spaces reaches the shell as one word.
    CommandResult result = ShellExecutor.run(new String[]{String.format("\"%s\" --list", busybox)});
    if (result.isSuccessful() && !TextUtils.isEmpty(result.output)) {
      Collections.addAll(applets, result.output.split("\n"));
    } else {
      // Fallback when --list fails or prints nothing: every line after a header starting with
      // currently defined functions, matched case-insensitively, is split on commas and trimmed,
      // so the line "  cat, chmod, cp" adds cat, chmod and cp.
      result = ShellExecutor.run(new String[]{busybox});
      if (result.output != null) {
        boolean appletsListStarted = false;
        for (String line : result.output.split("\n")) {
          if (appletsListStarted) {
            for (String applet : line.split(",")) {
              applets.add(applet.trim());
            }
          } else if (line.toLowerCase(Locale.ENGLISH).startsWith("currently defined functions:")) {
            appletsListStarted = true;
          }
        }
      }
    }

    // Empty when both attempts yield nothing.
    return applets;
  }

  protected BusyBox(Parcel in) {
    super(in);
  }

  public static final Parcelable.Creator<BusyBox> CREATOR = new Parcelable.Creator<BusyBox>() {
    public BusyBox createFromParcel(Parcel source) {
      return new BusyBox(source);
    }

    public BusyBox[] newArray(int size) {
      return new BusyBox[size];
    }
  };
}
