/*
 * Locates the su binary by trying PathChecks.suPaths in order and keeping the first path that
 * exists, along with its permissions. It then runs "<path> --version" through RootShell. A
 * successful, non-empty reply sets the version and marks su as working. Otherwise the working flag
 * is inferred from one execute column of the permission mode, chosen by AccessClass. getInstance
 * caches a single result with double-checked locking, and RootCheck reads its version to tell
 * which package provides su.
 */
package com.jrummyapps.android.roottools.check;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.io.FilePermissions;
import com.jrummyapps.android.io.PathChecks;
import com.jrummyapps.android.roottools.commands.CommandResult;
import com.jrummyapps.android.roottools.commands.shell.RootShell;
import com.jrummyapps.android.roottools.files.AFile;
import com.jrummyapps.android.roottools.files.AccessClass;

public class SuCheck implements Parcelable {

  public final AFile suFile;
  public final FilePermissions permissions;
  public final boolean found;
  public final boolean isWorking;
  public final String version;
  public static final Creator<SuCheck> CREATOR = new SuCheckCreator();
  private static volatile SuCheck instance = null;

  public static SuCheck getInstance() {
    if (instance == null) {
      synchronized (SuCheck.class) {
        if (instance == null) {
          instance = detect();
        }
      }
    }
    return instance;
  }

  /**
   * Find and return the version of the su binary if working. If not working, try to find out permissions.
   *
   * @return the su binary status
   */
  public static SuCheck detect() {
    boolean found = false;
    boolean isWorking = false;
    AFile suFile = null;
    FilePermissions permissions = null;
    String version = null;

    // The first existing candidate wins; later paths are never probed, even if the first one turns
    // out not to work.
    for (String suPath : PathChecks.suPaths) {
      AFile file = new AFile(suPath, "su");
      if (file.exists()) {
        suFile = file;
        found = true;
        permissions = file.getPermissions();
        break;
      }
    }

    if (suFile != null) {
      CommandResult versionResult = RootShell.run(new String[]{String.format("%s --version", suFile.absolutePath)});
      // Requires both success and some output; a successful call that prints nothing is judged by
      // permissions instead.
      if (versionResult.wasSuccessful() && !TextUtils.isEmpty(versionResult.output)) {
        // Trimming drops the trailing newline of the command output, so RootCheck can split the
        // version on spaces.
        version = versionResult.output.trim();
        isWorking = true;
      } else if (permissions != null) {
        // The 'u', 'g' and 'a' cases read indices 3, 6 and 9, the execute columns of a
        // ten-character ls-style mode. Example: for "-rwxr-x---" the 'g' case sees 'x' at index 6
        // and marks su working. Any other access class leaves isWorking false.
        switch (AccessClass.getAccessClass(permissions)) {
          case 'a':
            isWorking = permissions.mode.charAt(9) != '-';
            break;
          case 'g':
            isWorking = permissions.mode.charAt(6) != '-';
            break;
          case 'u':
            isWorking = permissions.mode.charAt(3) != '-';
            break;
          default:
            break;
        }
      }
    }

    // When no path matched, this yields found false, isWorking false and null file, permissions
    // and version.
    return new SuCheck(suFile, permissions, found, isWorking, version);
  }

  private SuCheck(AFile suFile, FilePermissions permissions, boolean found, boolean isWorking,
                  String version) {
    this.suFile = suFile;
    this.permissions = permissions;
    this.found = found;
    this.isWorking = isWorking;
    this.version = version;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Field order here must match the Parcel constructor below; null file or permissions are
    // written as null parcelables.
    dest.writeParcelable(this.suFile, 0);
    dest.writeParcelable(this.permissions, 0);
    dest.writeByte(this.found ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isWorking ? (byte) 1 : (byte) 0);
    dest.writeString(this.version);
  }

  protected SuCheck(Parcel in) {
    this.suFile = in.readParcelable(AFile.class.getClassLoader());
    this.permissions = in.readParcelable(FilePermissions.class.getClassLoader());
    this.found = in.readByte() != 0;
    this.isWorking = in.readByte() != 0;
    this.version = in.readString();
  }
}
