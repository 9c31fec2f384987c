/*
 * Turns a file's raw st_mode, size and owner ids into one immutable record that carries the
 * symbolic ("-rw-r--r--"), octal ("644") and numeric forms of its permissions, and converts
 * symbolic strings back to four-digit octal. fromPath runs StructStat.lstat, then derives every
 * string field from st_mode through toSymbolicString and toOctalString. symbolicToOctal splits a
 * nine-character string and combines parseSpecialBits with three parseTriad calls. getAccessRole
 * compares the process uid and the package's gids against the record's owner to choose 'u', 'g' or
 * 'a'. Instances travel between components as Parcelables.
 */
package com.jrummyapps.android.io.permissions;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.jrummyapps.android.app.AppContext;
import com.jrummyapps.android.os.StructStat;

import java.io.IOException;
import java.util.Locale;

/**
 * Every field is final and set once, either in fromPath through the public constructor or from a
 * Parcel, so an instance never changes after it is built.
 */
public class FilePermission implements Parcelable {

  // File mode bits
  private static final int S_IFMT = 0170000;
  /**
   * File type values are compared with mode & S_IFMT and are not tested as single bits: S_IFLNK
   * (0120000) contains the bits of S_IFCHR (0020000), so a plain bit test would match both.
   */
  private static final int S_IFSOCK = 0140000;
  private static final int S_IFLNK = 0120000;
  private static final int S_IFREG = 0100000;
  private static final int S_IFBLK = 0060000;
  private static final int S_IFDIR = 0040000;
  private static final int S_IFCHR = 0020000;
  private static final int S_IFIFO = 0010000;
  private static final int S_IFWHT = 0160000;
  /**
   * Each special bit shares a symbolic character with the execute bit of the owner, group or other
   * triad.
   */
  private static final int S_ISUID = 04000;
  private static final int S_ISGID = 02000;
  private static final int S_ISVTX = 01000;
  private static final int S_IRUSR = 0400;
  private static final int S_IWUSR = 0200;
  private static final int S_IXUSR = 0100;
  private static final int S_IRGRP = 040;
  private static final int S_IWGRP = 020;
  private static final int S_IXGRP = 010;
  private static final int S_IROTH = 04;
  private static final int S_IWOTH = 02;
  private static final int S_IXOTH = 01;

  /** The file path */
  public final String path;
  /** {@link StructStat} of the file */
  public final StructStat stat;
  /** File type */
  public final char type;
  /** Symbolic mode. ie -rw-r--r-- */
  public final String symbolicMode;
  /** Numeric mode. ie 644 */
  public final int numericMode;
  /** Octal string mode. ie 644 */
  public final String octalMode;
  /** Symbolic mode with the file type part removed. ie rw-r--r-- */
  public final String permissions;
  /** The file's size */
  public final long size;
  /** The uid that owns the file */
  public final int uid;
  /** The gid that owns the file */
  public final int gid;

  /**
   * Gets the {@link FilePermission} for a path using {@link StructStat#lstat(String)}.
   *
   * @param path the file path
   * @return the {@link FilePermission}
   * @throws IOException if unable to get file permissions
   */
  public static FilePermission fromPath(String path) throws IOException {
    // A null result from lstat is turned into an IOException, so callers get either a complete
    // record or an exception.
    StructStat lstat = StructStat.lstat(path);
    if (lstat == null) {
      throw new IOException("lstat failed for '" + path + "'");
    }
    final String symbolic = FilePermission.toSymbolicString(lstat.st_mode);
    if (symbolic == null || symbolic.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }
    // Dropping the type character leaves the nine permission characters, for example "rwxr-xr-x"
    // from "drwxr-xr-x".
    final String permissions = symbolic.substring(1);
    final String octal = FilePermission.toOctalString(lstat.st_mode);
    // The octal digits are parsed as decimal, so "644" becomes the int 644 and not 420;
    // numericMode reads the same as octalMode.
    final int numeric = Integer.parseInt(octal);
    final char type = symbolic.charAt(0);
    final long size = lstat.st_size;
    final int gid = lstat.st_gid;
    final int uid = lstat.st_uid;
    return new FilePermission(path, lstat, type, symbolic, numeric, octal, permissions, size, uid, gid);
  }

  /**
   * Converts a raw mode to an octal string.
   *
   * @param mode the mode
   * @return the octal string
   */
  public static String toOctalString(int mode) {
    // Rebuilds only the permission and special bits and drops the file type, so mode 0100644 gives
    // u = 0400 + 0200 + 040 + 04 = 0644.
    int u = 0;
    u += (mode & S_IRUSR) != 0 ? 0400 : 0;
    u += (mode & S_IWUSR) != 0 ? 0200 : 0;
    // Masking two bits gives four cases. The case with neither bit set has no branch and adds
    // nothing. Setuid together with execute adds 04100.
    switch (mode & (S_ISUID | S_IXUSR)) {
      case S_ISUID:
        u += 04000;
        break;
      case S_IXUSR:
        u += 0100;
        break;
      case S_ISUID | S_IXUSR:
        u += 04100;
        break;
    }
    u += (mode & S_IRGRP) != 0 ? 040 : 0;
    u += (mode & S_IWGRP) != 0 ? 020 : 0;
    switch (mode & (S_ISGID | S_IXGRP)) {
      case S_ISGID:
        u += 02000;
        break;
      case S_IXGRP:
        u += 010;
        break;
      case S_ISGID | S_IXGRP:
        u += 02010;
        break;
    }
    u += (mode & S_IROTH) != 0 ? 04 : 0;
    u += (mode & S_IWOTH) != 0 ? 02 : 0;
    switch (mode & (S_ISVTX | S_IXOTH)) {
      case S_ISVTX:
        u += 01000;
        break;
      case S_IXOTH:
        u += 01;
        break;
      case S_ISVTX | S_IXOTH:
        u += 01001;
        break;
    }
    // Leading zeros are not written, so 0644 gives "644", 04755 gives "4755" and a mode with no
    // permission bits gives "0".
    return Integer.toOctalString(u);
  }

  /**
   * Convert raw mode to symbolic string.
   *
   * @param mode the mode
   * @return the symbolic string
   */
  public static String toSymbolicString(int mode) {
    String result = "";
    // Any type value not listed, including a mode of 0, gives '?', so the result is always exactly
    // ten characters.
    switch (mode & S_IFMT) {
      case S_IFREG:
        result += '-';
        break;
      case S_IFDIR:
        result += 'd';
        break;
      case S_IFCHR:
        result += 'c';
        break;
      case S_IFBLK:
        result += 'b';
        break;
      case S_IFWHT:
        result += 'w';
        break;
      case S_IFIFO:
        result += 'p';
        break;
      case S_IFSOCK:
        result += 's';
        break;
      case S_IFLNK:
        result += 'l';
        break;
      default:
        result += '?';
        break;
    }
    result += (mode & S_IRUSR) != 0 ? 'r' : '-';
    result += (mode & S_IWUSR) != 0 ? 'w' : '-';
    // Lowercase 's' means setuid plus execute, and 'S' means setuid without execute. For example,
    // 04644 becomes "-rwSr--r--" and 04755 becomes "-rwsr-xr-x".
    switch (mode & (S_ISUID | S_IXUSR)) {
      case S_ISUID:
        result += 'S';
        break;
      case S_IXUSR:
        result += 'x';
        break;
      case S_ISUID | S_IXUSR:
        result += 's';
        break;
      default:
        result += '-';
        break;
    }
    result += (mode & S_IRGRP) != 0 ? 'r' : '-';
    result += (mode & S_IWGRP) != 0 ? 'w' : '-';
    switch (mode & (S_ISGID | S_IXGRP)) {
      case S_ISGID:
        result += 'S';
        break;
      case S_IXGRP:
        result += 'x';
        break;
      case S_ISGID | S_IXGRP:
        result += 's';
        break;
      default:
        result += '-';
        break;
    }
    result += (mode & S_IROTH) != 0 ? 'r' : '-';
    result += (mode & S_IWOTH) != 0 ? 'w' : '-';
    switch (mode & (S_ISVTX | S_IXOTH)) {
      case S_ISVTX:
        result += 'T';
        break;
      case S_IXOTH:
        result += 'x';
        break;
      case S_ISVTX | S_IXOTH:
        result += 't';
        break;
      default:
        result += '-';
        break;
    }
    return result;
  }

  /**
   * Converts symbolic permissions to octal mode
   *
   * @param symbolic the symbolic string
   * @return integers for each part of the file mode
   */
  public static String symbolicToOctal(String symbolic) {
    // Only the character set is checked here, so an order such as "xwr" passes this test and is
    // scored by position in parseTriad.
    if (!symbolic.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + symbolic);
    }
    int len = symbolic.length();
    // A ten-character string is taken to start with a type character, which is dropped; after
    // this, symbolic is always nine characters.
    if (len == 10) {
      symbolic = symbolic.substring(1);
    } else if (len != 9) {
      throw new IllegalArgumentException("Invalid length. Expected 9 or 10, got " + len + " '" + symbolic + "'");
    }
    int special = parseSpecialBits(symbolic);
    int owner = parseTriad(symbolic.substring(0, 3));
    int group = parseTriad(symbolic.substring(3, 6));
    int other = parseTriad(symbolic.substring(6, 9));
    // The special digit is always written, so "rw-r--r--" gives "0644" and "rwsr-xr-x" gives 4, 7,
    // 5, 5, which is "4755".
    return String.format(Locale.ENGLISH, "%d%d%d%d", special, owner, group, other);
  }

  /** Parse each triad and return the octal representation for the value */
  private static int parseTriad(String triad) {
    if (!triad.matches("[rwxSTst\\-]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + triad);
    }
    int len = triad.length();
    if (len != 3) {
      throw new IllegalArgumentException("Invalid length. Expected 3, got " + len + " '" + triad + "'");
    }
    int total = 0;
    // Not lower-cased: 'S' and 'T' mark a special bit without execute, so they add nothing here.
    if (triad.charAt(0) == 'r') {
      // readable
      total += 4;
    }
    if (triad.charAt(1) == 'w') {
      // writable
      total += 2;
    }
    // 's' and 't' in the third position mean a special bit plus execute, so they count as 1. 'S'
    // and 'T' add nothing here.
    if (triad.charAt(2) == 'x' || triad.charAt(2) == 's' || triad.charAt(2) == 't') {
      // executable
      total += 1;
    }
    return total;
  }

  /** Parse the setuid, setgid and sticky bits from the symbolic string */
  private static int parseSpecialBits(String sym) {
    if (!sym.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + sym);
    }
    int len = sym.length();
    // The length is checked against the value read before the type character was removed.
    if (len == 10) {
      sym = sym.substring(1);
    }
    if (len != 9) {
      throw new IllegalArgumentException("Invalid length. Expected 9 or 10, got " + len + " '" + sym + "'");
    }
    int total = 0;
    // Lowercasing makes 'S' and 's' both count as setuid or setgid, and 'T' and 't' both count as
    // sticky. For example, "rwSr-sr-T" gives 4 + 2 + 1 = 7.
    sym = sym.toLowerCase(Locale.ENGLISH);
    if (sym.charAt(2) == 's') {
      total += 4;
    }
    if (sym.charAt(5) == 's') {
      total += 2;
    }
    if (sym.charAt(8) == 't') {
      total += 1;
    }
    return total;
  }

  /**
   * Determine the role that has access to this file.
   *
   * @param perm the file permissions
   * @return 'u' if user, 'g' if group or 'a' if independent application
   */
  public static char getAccessRole(FilePermission perm) {
    // The owner uid and root (uid 0) both map to 'u'.
    int uid = Process.myUid();
    if (uid == perm.uid || uid == 0) {
      // user
      return 'u';
    }
    // The process uid is compared with the file's gid, not with a group id of the process.
    if (uid == perm.gid) {
      // group
      return 'g';
    }
    PackageManager pm = AppContext.getContext().getPackageManager();
    try {
      // Fails only if the context's own package name cannot be resolved. That checked exception is
      // wrapped as a RuntimeException below.
      int[] gids = pm.getPackageGids(AppContext.getContext().getPackageName());
      // an application outside this user's group unless a gid matches
      char role = 'a';
      // An owner-uid match stops the loop with 'u', but a gid match keeps looking, so a later
      // owner match still outranks an earlier group match.
      for (int gid : gids) {
        if (gid == perm.uid) {
          // user
          role = 'u';
          break;
        }
        if (gid == perm.gid) {
          // group
          role = 'g';
        }
      }
      return role;
    } catch (PackageManager.NameNotFoundException e) {
      throw new RuntimeException(e);
    }
  }

  public FilePermission(String path, StructStat stat, char type, String symbolicMode, int numericMode,
                        String octalMode, String permissions, long size, int uid, int gid) {
    this.path = path;
    this.stat = stat;
    this.type = type;
    this.symbolicMode = symbolicMode;
    this.numericMode = numericMode;
    this.octalMode = octalMode;
    this.permissions = permissions;
    this.size = size;
    this.uid = uid;
    this.gid = gid;
  }

  /**
   * Compares every field, including the StructStat, so two reads of the same path are equal only
   * while size, mode and ownership are unchanged.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) { return true; }
    if (o == null || getClass() != o.getClass()) { return false; }

    FilePermission that = (FilePermission) o;

    return type == that.type && numericMode == that.numericMode
        && size == that.size && uid == that.uid
        && gid == that.gid && !(path != null ? !path.equals(that.path) : that.path != null)
        && !(stat != null ? !stat.equals(that.stat) : that.stat != null)
        && !(symbolicMode != null ? !symbolicMode.equals(that.symbolicMode) : that.symbolicMode != null)
        && !(octalMode != null ? !octalMode.equals(that.octalMode) : that.octalMode != null)
        && !(permissions != null ? !permissions.equals(that.permissions) : that.permissions != null);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals with the usual 31 multiplier, and folds the long size into an
    // int by XOR with its upper 32 bits.
    int result = path != null ? path.hashCode() : 0;
    result = 31 * result + (stat != null ? stat.hashCode() : 0);
    result = 31 * result + (int) type;
    result = 31 * result + (symbolicMode != null ? symbolicMode.hashCode() : 0);
    result = 31 * result + numericMode;
    result = 31 * result + (octalMode != null ? octalMode.hashCode() : 0);
    result = 31 * result + (permissions != null ? permissions.hashCode() : 0);
    result = 31 * result + (int) (size ^ (size >>> 32));
    result = 31 * result + uid;
    result = 31 * result + gid;
    return result;
  }

  @Override
  public String toString() {
    // Returns only the octal form, for example "644".
    return octalMode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in the Parcel constructor field for field;
    // reordering either side corrupts every field after the change.
    dest.writeParcelable(this.stat, 0);
    dest.writeString(this.symbolicMode);
    dest.writeString(this.path);
    dest.writeString(this.permissions);
    dest.writeString(this.octalMode);
    // A Parcel has no char writer, so the type is written as a one-character string and read back
    // with charAt(0).
    dest.writeString("" + this.type);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.size);
    dest.writeInt(this.numericMode);
  }

  protected FilePermission(Parcel in) {
    this.stat = in.readParcelable(StructStat.class.getClassLoader());
    this.symbolicMode = in.readString();
    this.path = in.readString();
    this.permissions = in.readString();
    this.octalMode = in.readString();
    // Would throw on an empty or null string, which writeToParcel never produces because it always
    // writes one character.
    this.type = in.readString().charAt(0);
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.size = in.readLong();
    this.numericMode = in.readInt();
  }

  /**
   * Android's Parcelable contract requires a public static CREATOR; this one is a
   * FilePermissionCreator instance.
   */
  public static final Creator<FilePermission> CREATOR = new FilePermissionCreator();

}
