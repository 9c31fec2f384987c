/*
 * Builds a fixed snapshot of a path's type, permission string, octal mode and ownership from an
 * lstat call, and carries it across Android Parcels. fromPath is the usual entry: it calls
 * StructStat.lstat, turns the raw mode into a ten-character symbolic string and an octal string
 * through FileModes, and passes those pieces plus the raw stat to the constructor. writeToParcel
 * and the Parcel constructor must keep the same field order, because a Parcel is read back
 * strictly in sequence.
 */
package com.jrummyapps.android.io;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * A class containing a file's permissions.
 */
public class FilePermissions implements Parcelable {

  /**
   * Gets the permissions of a file.
   *
   * @param path The file path.
   * @return The {@link FilePermissions} for the file.
   * @throws IOException if the permissions could not be obtained.
   */
  public static FilePermissions fromPath(String path) throws IOException {
    // lstat reports on a symbolic link itself rather than its target, and it returns null instead
    // of throwing on any failure, so null is the only error signal here.
    StructStat lstat = StructStat.lstat(path);

    if (lstat == null) {
      throw new IOException("lstat failed for '" + path + "'");
    }

    String mode = FileModes.getSymbolicPermissions(lstat.mode);

    // Ten characters means one type character followed by nine permission characters; any other
    // length would make the substring and charAt below meaningless.
    if (mode == null || mode.length() != 10) {
      throw new IOException("Failed parsing st_mode. Expected 10 characters.");
    }

    String permissionBits = mode.substring(1);
    String octalMode = FileModes.getOctalPermissions(lstat.mode);
    // parseInt reads the digits in base ten, so an octal string such as 755 becomes the int 755,
    // not its octal value 493.
    int octalModeValue = Integer.parseInt(octalMode);
    char type = mode.charAt(0);

    return new FilePermissions(path,
        lstat,
        type,
        mode,
        octalModeValue,
        octalMode,
        permissionBits,
        lstat.inode,
        lstat.uid,
        lstat.gid);
  }

  /** System information about the file */
  public final StructStat stat;

  /** The file type */
  public final char type;

  /** The file permission string. eg: -rw-r--r-- */
  public final String mode;

  /** The octal file permissions value as an int. eg: 644 */
  public final int octalModeValue;

  /** The octal file permissions value as a string. eg: 644 */
  public final String octalMode;

  /** The permission bits. eg: rw-r--r-- */
  public final String permissionBits;

  /** The inode number */
  public final long inode;

  /** The user ID */
  public final int uid;

  /** The group ID */
  public final int gid;

  /** The file path. */
  public final String path;

  /**
   * Stores the values as given with no checks; fromPath is what keeps mode, type and
   * permissionBits consistent with stat.
   */
  public FilePermissions(String path,
                         StructStat stat,
                         char type,
                         String mode,
                         int octalModeValue,
                         String octalMode,
                         String permissionBits,
                         long inode,
                         int uid,
                         int gid) {
    this.path = path;
    this.stat = stat;
    this.type = type;
    this.mode = mode;
    this.octalModeValue = octalModeValue;
    this.octalMode = octalMode;
    this.permissionBits = permissionBits;
    this.inode = inode;
    this.uid = uid;
    this.gid = gid;
  }

  /**
   * Compares all ten fields, including path and the nested stat, and treats two null references as
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FilePermissions that = (FilePermissions) o;

    if (type != that.type) return false;
    if (octalModeValue != that.octalModeValue) return false;
    if (inode != that.inode) return false;
    if (uid != that.uid) return false;
    if (gid != that.gid) return false;
    if (path != null ? !path.equals(that.path) : that.path != null) return false;
    if (stat != null ? !stat.equals(that.stat) : that.stat != null) return false;
    if (mode != null ? !mode.equals(that.mode) : that.mode != null) return false;
    if (octalMode != null ? !octalMode.equals(that.octalMode) : that.octalMode != null)
      return false;
    return permissionBits != null ? permissionBits.equals(that.permissionBits)
        : that.permissionBits == null;

  }

  /**
   * Mixes the same ten fields as equals with the multiply-by-31 scheme; the inode is folded from
   * 64 to 32 bits by XORing its high and low halves.
   */
  @Override
  public int hashCode() {
    int result = path != null ? path.hashCode() : 0;
    result = 31 * result + (stat != null ? stat.hashCode() : 0);
    result = 31 * result + (int) type;
    result = 31 * result + (mode != null ? mode.hashCode() : 0);
    result = 31 * result + octalModeValue;
    result = 31 * result + (octalMode != null ? octalMode.hashCode() : 0);
    result = 31 * result + (permissionBits != null ? permissionBits.hashCode() : 0);
    result = 31 * result + (int) (inode ^ (inode >>> 32));
    result = 31 * result + uid;
    result = 31 * result + gid;
    return result;
  }

  /**
   * Returns only the octal string, for example 644, so the path and owner do not appear in printed
   * output.
   */
  @Override
  public String toString() {
    return octalMode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.stat, 0);
    dest.writeString(this.mode);
    dest.writeString(this.path);
    dest.writeString(this.permissionBits);
    dest.writeString(this.octalMode);
    // The char is written as a one-character string, and the Parcel constructor reads it back with
    // charAt(0).
    dest.writeString("" + type);
    dest.writeInt(this.uid);
    dest.writeInt(this.gid);
    dest.writeLong(this.inode);
    dest.writeInt(this.octalModeValue);
  }

  /**
   * Reads fields in exactly the order writeToParcel wrote them; reordering either side would shift
   * every later value.
   */
  protected FilePermissions(Parcel in) {
    this.stat = in.readParcelable(StructStat.class.getClassLoader());
    this.mode = in.readString();
    this.path = in.readString();
    this.permissionBits = in.readString();
    this.octalMode = in.readString();
    this.type = in.readString().charAt(0);
    this.uid = in.readInt();
    this.gid = in.readInt();
    this.inode = in.readLong();
    this.octalModeValue = in.readInt();
  }

  /**
   * Android looks up this static CREATOR field by name when unparcelling a FilePermissions.
   */
  public static final Parcelable.Creator<FilePermissions> CREATOR = new FilePermissionsCreator();

}
