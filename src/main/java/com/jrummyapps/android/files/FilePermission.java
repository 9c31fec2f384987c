package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.os.StructStat;
import com.jrummyapps.android.roottools.commands.LsEntry;

import java.io.IOException;
import java.util.Locale;

/**
 * Holds a file's mode as text and octal, plus type, owner and group values; it can be sent through
 * a Parcel.
 */
public class FilePermission implements Parcelable {

  // st_mode file type bits
  private static final int S_IFMT = 0xF000;
  private static final int S_IFIFO = 0x1000;
  private static final int S_IFCHR = 0x2000;
  private static final int S_IFDIR = 0x4000;
  private static final int S_IFBLK = 0x6000;
  private static final int S_IFREG = 0x8000;
  private static final int S_IFLNK = 0xA000;
  private static final int S_IFSOCK = 0xC000;
  private static final int S_IFWHT = 0xE000;

  // st_mode permission bits
  private static final int S_ISUID = 0x800;
  private static final int S_ISGID = 0x400;
  private static final int S_ISVTX = 0x200;
  private static final int S_IRUSR = 0x100;
  private static final int S_IWUSR = 0x80;
  private static final int S_IXUSR = 0x40;
  private static final int S_IRGRP = 0x20;
  private static final int S_IWGRP = 0x10;
  private static final int S_IXGRP = 0x8;
  private static final int S_IROTH = 0x4;
  private static final int S_IWOTH = 0x2;
  private static final int S_IXOTH = 0x1;

  /** The full path of the file that this permission is based off of */
  public final String path;

  /** The permission string such as "-rwxrwxrwx" or "drwxr-xr-x" */
  public final String permissions;

  /** The octal mode such as "777" or "755" */
  public final String octalMode;

  /** The file type, the first character of the permission string */
  public final char type;

  public final long inode;

  public final int uid;

  public final int gid;

  /**
   * Create a {@link FilePermission} from a file path This will throw an
   * exception if lstat fails to read the file's stat.
   *
   * @param fullPath The path of the file
   * @return Returns the file permissions
   * @throws IOException Thrown in case of failure
   */
  public static FilePermission fromPath(String fullPath) throws IOException {
    // lstat reports on a symbolic link itself, not on the file it points to.
    StructStat stat = StructStat.lstat(fullPath);
    if (stat == null) {
      throw new IOException("lstat failed for '" + fullPath + "'");
    }

    String permissions = toModeString(stat.mode);
    // Every later use reads the type from the first character, so a mode string of any other
    // length is refused.
    if (permissions == null || permissions.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }

    String octalMode = toOctalString(stat.mode);
    char type = permissions.charAt(0);

    return new FilePermission(fullPath, permissions, octalMode, type, stat.ino, stat.uid, stat.gid);
  }

  /**
   * @param entry The {@link LsEntry}
   * @return Returns a {@link FilePermission} based off of an {@link LsEntry}
   */
  public static FilePermission fromLsEntry(LsEntry entry) {
    String path = entry.path;
    String permissions = entry.permissions;
    String octalMode = toNumericMode(entry.permissions);
    char type = entry.type;
    // The inode number, not a byte count, the same as in fromPath.
    long inode = entry.inode;
    int uid = entry.getUid();
    int gid = entry.getGid();

    return new FilePermission(path, permissions, octalMode, type, inode, uid, gid);
  }

  /**
   * Converts {@code st_mode} to its octal representation.
   *
   * @param mode {@code st_mode}
   * @return Returns octal representation of {@code st_mode}
   */
  public static String toOctalString(int mode) {
    int octalMode = 0;

    // special attributes
    if ((mode & S_ISUID) == S_ISUID) {
      octalMode += 0x800;
    }
    if ((mode & S_ISGID) == S_ISGID) {
      octalMode += 0x400;
    }
    if ((mode & S_ISVTX) == S_ISVTX) {
      octalMode += 0x200;
    }

    // owner attributes
    if ((mode & S_IRUSR) == S_IRUSR) {
      octalMode += 0x100;
    }
    if ((mode & S_IWUSR) == S_IWUSR) {
      octalMode += 0x80;
    }
    if ((mode & S_IXUSR) == S_IXUSR) {
      octalMode += 0x40;
    }

    // group attributes
    if ((mode & S_IRGRP) == S_IRGRP) {
      octalMode += 0x20;
    }
    if ((mode & S_IWGRP) == S_IWGRP) {
      octalMode += 0x10;
    }
    if ((mode & S_IXGRP) == S_IXGRP) {
      octalMode += 0x08;
    }

    // other attributes
    if ((mode & S_IROTH) == S_IROTH) {
      octalMode += 0x4;
    }
    if ((mode & S_IWOTH) == S_IWOTH) {
      octalMode += 0x2;
    }
    if ((mode & S_IXOTH) == S_IXOTH) {
      octalMode += 0x1;
    }

    return Integer.toOctalString(octalMode);
  }

  /**
   * Always returns ten characters: one type character, then three groups of rwx. For example,
   * 0x41ED gives "drwxr-xr-x". A type that is not listed gives '?' rather than failing.
   */
  public static String toModeString(int mode) {
    String permissions = "";

    // st_mode & S_IFMT represent the type of file
    switch (S_IFMT & mode) {
      case S_IFREG:
        // regular file
        permissions += '-';
        break;

      case S_IFSOCK:
        // socket
        permissions += 's';
        break;

      case S_IFLNK:
        // symbolic link
        permissions += 'l';
        break;

      case S_IFBLK:
        // block special file
        permissions += 'b';
        break;

      case S_IFDIR:
        // directory
        permissions += 'd';
        break;

      case S_IFCHR:
        // character special file
        permissions += 'c';
        break;

      case S_IFIFO:
        // named pipe (fifo)
        permissions += 'p';
        break;

      case S_IFWHT:
        // whiteout
        permissions += 'w';
        break;

      default:
        // unknown type
        permissions += '?';
        break;
    }

    // user
    permissions += (mode & S_IRUSR) != 0 ? 'r' : '-'; // readable
    permissions += (mode & S_IWUSR) != 0 ? 'w' : '-'; // writable

    // The execute position also shows setuid. 's' means execute and setuid are both set, and 'S'
    // means setuid without execute. The same applies to setgid in the group position and to the
    // sticky bit ('t'/'T') in the other position.
    switch (mode & (S_IXUSR | S_ISUID)) {
      case 0:
        permissions += '-';
        break;

      case S_IXUSR:
        permissions += 'x';
        break;

      case S_ISUID:
        permissions += 'S';
        break;

      case S_IXUSR | S_ISUID:
        permissions += 's';
        break;
    }

    // group
    permissions += (mode & S_IRGRP) != 0 ? 'r' : '-'; // readable
    permissions += (mode & S_IWGRP) != 0 ? 'w' : '-'; // writable

    switch (mode & (S_IXGRP | S_ISGID)) {
      case 0:
        permissions += '-';
        break;

      case S_IXGRP:
        permissions += 'x';
        break;

      case S_ISGID:
        permissions += 'S';
        break;

      case S_IXGRP | S_ISGID:
        permissions += 's';
        break;
    }

    // other
    permissions += (mode & S_IROTH) != 0 ? 'r' : '-'; // readable
    permissions += (mode & S_IWOTH) != 0 ? 'w' : '-'; // writable

    switch (mode & (S_IXOTH | S_ISVTX)) {
      case 0:
        permissions += '-';
        break;

      case S_IXOTH:
        permissions += 'x';
        break;

      case S_ISVTX:
        permissions += 'T';
        break;

      case S_ISVTX | S_IXOTH:
        permissions += 't';
        break;
    }

    return permissions;
  }

  /**
   * Converts the permission string provided by {@link FilePermission#toModeString(int)} to its octal representation
   *
   * @param permissions String representation of file permissions such as "-rwxrwxrwx" or "rwxrwxrwx"
   * @return Returns permissions in octal format
   */
  public static String toNumericMode(String permissions) {

    // Only the length (nine or ten) and the character set are checked here, not the position of
    // each character. A null string throws a NullPointerException before this check can run.
    if (!permissions.matches("^[rwxSTstdcb\\-lp?]{9,10}$")) {
      throw new IllegalArgumentException("Invalid permission string: '" + permissions + "'");
    }

    // first character is the file type, remove it if present
    if (permissions.length() == 10) {
      permissions = permissions.substring(1);
    }

    // parse special bits first
    int special = parseSpecialBits(permissions);

    // parse user bits
    int user = parseTriplet(permissions.substring(0, 3));

    // parse group bits
    int group = parseTriplet(permissions.substring(3, 6));

    // parse other bits
    int other = parseTriplet(permissions.substring(6, 9));

    // The special digit is left out when it is zero. So "rwxr-xr-x" gives "755", while "rwsr-xr-x"
    // gives "4755".
    if (special == 0) {
      // no special bits
      return String.format(Locale.ENGLISH, "%d%d%d", user, group, other);
    } else {
      return String.format(Locale.ENGLISH, "%d%d%d%d", special, user, group, other);
    }
  }

  private static int parseTriplet(String permissions) {
    int value = 0;

    // Not lowercased: 'S' and 'T' mark a special bit without execute, so they add nothing here.
    if (permissions.charAt(0) == 'r') {
      value += 4;
    }

    if (permissions.charAt(1) == 'w') {
      value += 2;
    }

    if (permissions.charAt(2) == 'x' ||
        permissions.charAt(2) == 's' ||
        permissions.charAt(2) == 't') {
      value += 1;
    }

    return value;
  }

  /**
   * Expects the nine-character form with the type character already removed. Positions 2, 5 and 8
   * are the user, group and other execute positions.
   */
  private static int parseSpecialBits(String permissions) {
    permissions = permissions.toLowerCase(Locale.ENGLISH);

    int value = 0;

    // set uid
    if (permissions.charAt(2) == 's') {
      value += 4;
    }

    // set gid
    if (permissions.charAt(5) == 's') {
      value += 2;
    }

    // sticky bit
    if (permissions.charAt(8) == 't') {
      value += 1;
    }

    return value;
  }

  public FilePermission(String path, String permissions, String octalMode, char type, long inode, int uid, int gid) {
    this.path = path;
    this.permissions = permissions;
    this.octalMode = octalMode;
    this.type = type;
    this.inode = inode;
    this.uid = uid;
    this.gid = gid;
  }

  public String getOwnerOctal() {
    return PermissionFormat.toOctalString(uid);
  }

  public String getGroupOctal() {
    return PermissionFormat.toOctalString(gid);
  }

  @Override
  public String toString() {
    return octalMode;
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, so both must change together.
   */
  protected FilePermission(Parcel in) {
    this.path = in.readString();
    this.permissions = in.readString();
    this.octalMode = in.readString();
    this.type = (char) in.readInt();
    this.inode = in.readLong();
    this.uid = in.readInt();
    this.gid = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.path);
    dest.writeString(this.permissions);
    dest.writeString(this.octalMode);
    // The char is widened to an int here and cast back to a char in the Parcel constructor.
    dest.writeInt(this.type);
    dest.writeLong(this.inode);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
  }

  public static final Creator<FilePermission> CREATOR = new Creator<FilePermission>() {
    @Override
    public FilePermission createFromParcel(Parcel source) {
      return new FilePermission(source);
    }
    @Override
    public FilePermission[] newArray(int size) {
      return new FilePermission[size];
    }
  };
}
