/*
 * Finds the su binary by probing each directory in StorageUtils.BINARY_PATHS, records its
 * permissions, and decides whether it can run: first by running it with --version, then by reading
 * its permission bits. The result is built once and shared through a lazily created singleton,
 * which RootCheck reads for suFound, isExecutable and suVersion. All fields are final, so a fresh
 * probe needs a direct call to load(). Instances cross component boundaries as Parcelables, with
 * writeToParcel and the Parcel constructor keeping the same field order.
 */
package com.jrummyapps.android.shell.superuser.check;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.io.files.LocalFile;
import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.io.storage.StorageUtils;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.ShellExecutor;

/**
 * Class for the detection of the {@code su} binary.
 */
public class SuCheck implements Parcelable {

  /**
   * Singleton instance of {@link SuCheck}
   */
  private static volatile SuCheck instance = null;

  /**
   * The {@code su} file detected
   */
  public final LocalFile suFile;

  /**
   * The permissions of the detected {@code su} file
   */
  public final FilePermission suPermission;

  /**
   * A flag indicating whether {@code su} was found
   */
  public final boolean suFound;

  /**
   * A flag indicating whether {@code su} is executable
   */
  public final boolean isExecutable;

  /**
   * The output of the {@code su --version} command ran
   */
  public final String suVersion;

  /**
   * Get the singleton instance of {@link SuCheck}
   */
  public static SuCheck getInstance() {
    // Double-checked locking: the volatile field lets the unlocked read skip the lock once set,
    // and the second check inside the lock stops two threads that both saw null from each running
    // the shell probe.
    if (instance == null) {
      synchronized (SuCheck.class) {
        if (instance == null) {
          instance = load();
        }
      }
    }

    return instance;
  }

  /**
   * Load information about the {@code su} binary found on the device
   */
  public static SuCheck load() {
    // These defaults describe a device without su and stay as they are when no path holds the
    // file.
    LocalFile suFile = null;
    FilePermission suFilePermission = null;
    boolean suFound = false;
    boolean isExecutable = false;
    String version = null;

    // Paths are tried in array order and the first existing su wins, so copies in later
    // directories are never examined.
    for (String path : StorageUtils.BINARY_PATHS) {
      LocalFile file = new LocalFile(path, "su");
      if (file.exists()) {
        suFile = file;
        suFound = true;
        suFilePermission = suFile.getPermission();
        break;
      }
    }

    if (suFile != null) {
      CommandResult result = ShellExecutor.run(new String[]{String.format("%s --version", suFile.absolutePath)});
      // A successful exit with non-empty output marks su executable and keeps the trimmed output
      // as the version, which RootCheck splits on spaces to read a package name.
      if (result.isSuccessful() && !TextUtils.isEmpty(result.output)) {
        isExecutable = true;
        version = result.output.trim();
      } else if (suFilePermission != null) {
        switch (FilePermission.getAccessRole(suFilePermission)) {
          case 'a':
            // Indexes 9, 3 and 6 pick the execute slot for others, owner and group in a mode
            // string laid out like -rwxr-x--x; any character there other than a dash counts as
            // executable.
            isExecutable = suFilePermission.symbolicMode.charAt(9) != '-';
            break;
          case 'u':
            isExecutable = suFilePermission.symbolicMode.charAt(3) != '-';
            break;
          case 'g':
            isExecutable = suFilePermission.symbolicMode.charAt(6) != '-';
            break;
        }
      }
    }

    return new SuCheck(suFile, suFilePermission, suFound, isExecutable, version);
  }

  private SuCheck(LocalFile suFile, FilePermission suPermission, boolean suFound, boolean isExecutable, String suVersion) {
    this.suFile = suFile;
    this.suPermission = suPermission;
    this.suFound = suFound;
    this.isExecutable = isExecutable;
    this.suVersion = suVersion;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // These writes must stay in the same order as the reads in the Parcel constructor, or every
    // later field would be read from the wrong slot.
    dest.writeParcelable(this.suFile, 0);
    dest.writeParcelable(this.suPermission, 0);
    dest.writeByte(this.suFound ? (byte) 1 : (byte) 0);
    dest.writeByte(this.isExecutable ? (byte) 1 : (byte) 0);
    dest.writeString(this.suVersion);
  }

  protected SuCheck(Parcel in) {
    this.suFile = in.readParcelable(LocalFile.class.getClassLoader());
    this.suPermission = in.readParcelable(FilePermission.class.getClassLoader());
    this.suFound = in.readByte() != 0;
    this.isExecutable = in.readByte() != 0;
    this.suVersion = in.readString();
  }

  public static final Parcelable.Creator<SuCheck> CREATOR = new Parcelable.Creator<SuCheck>() {
    public SuCheck createFromParcel(Parcel source) {
      return new SuCheck(source);
    }

    public SuCheck[] newArray(int size) {
      return new SuCheck[size];
    }
  };
}
