/*
 * Holds one file's metadata: inode, type character, canonical path, permissions string, owner,
 * group, size and modification time. It is built either from explicit values or from a
 * FilePermissions plus live java.io.File queries, and toFilePermissions turns it back into a
 * FilePermissions. It is passed between components as a Parcel, and the Parcel constructor must
 * read fields in the exact order writeToParcel writes them. Owner and group are kept as strings;
 * getUid and getGid parse numbers directly and otherwise look the name up.
 */
package com.jrummyapps.android.roottools.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

import com.jrummyapps.android.io.FileModes;
import com.jrummyapps.android.io.FilePermissions;
import com.jrummyapps.android.io.FileUtils;
import com.jrummyapps.android.io.StructStat;

import java.io.File;

/**
 * A class representing File metadata.
 */
public class FileInfo implements Parcelable {

  public final long inode;
  public final char type;
  public final String canonicalPath;
  public final boolean isCanonical;
  public final boolean isDirectory;
  public final String name;
  public final String path;
  public final String permissions;
  public final String owner;
  public final String group;
  public final long size;
  public final long lastModified;

  public FileInfo(long inode,
                  char type,
                  String canonicalPath,
                  boolean isCanonical,
                  boolean isDirectory,
                  String name,
                  String path,
                  String permissions,
                  String owner,
                  String group,
                  long size,
                  long lastModified) {
    this.inode = inode;
    this.type = type;
    this.canonicalPath = canonicalPath;
    this.isCanonical = isCanonical;
    this.isDirectory = isDirectory;
    this.name = name;
    this.path = path;
    this.permissions = permissions;
    this.owner = owner;
    this.group = group;
    this.size = size;
    this.lastModified = lastModified;
  }

  public FileInfo(String path, FilePermissions filePermissions) {
    File file = new File(path);
    this.inode = filePermissions.inode;
    this.type = filePermissions.type;
    this.canonicalPath = FileUtils.getCanonicalFile(file).getAbsolutePath();
    // True only when the canonical absolute path matches the given string exactly, so a path
    // through a symlink or with a trailing slash yields false.
    this.isCanonical = canonicalPath.equals(path);
    // Directory flag, size and modification time are read from the file system at construction
    // time, not taken from filePermissions.
    this.isDirectory = file.isDirectory();
    this.name = file.getName();
    this.path = path;
    this.permissions = filePermissions.mode;
    // Numeric ids are stored as decimal strings, e.g. uid 1000 becomes "1000", so getUid later
    // parses it straight back.
    this.owner = Integer.toString(filePermissions.uid);
    this.group = Integer.toString(filePermissions.gid);
    this.size = file.length();
    this.lastModified = file.lastModified();
  }

  public int getGid() {
    int gid;
    try {
      gid = Integer.parseInt(group);
    } catch (NumberFormatException ignored) {
      // A non-numeric group such as a name is resolved through Process.getGidForName instead.
      gid = Process.getGidForName(group);
    }
    return gid;
  }

  public int getUid() {
    int uid;
    try {
      uid = Integer.parseInt(owner);
    } catch (NumberFormatException ignored) {
      uid = Process.getUidForName(owner);
    }
    return uid;
  }

  public FilePermissions toFilePermissions() {
    StructStat stat = StructStat.lstat(path);
    String octal = FileModes.toOctal(permissions);
    // Drops the leading character, e.g. "drwxr-xr-x" gives "rwxr-xr-x".
    String rwx = permissions.substring(1);
    // The octal digits are read in base 10, so "755" yields the int 755.
    int mode = Integer.parseInt(octal);
    int uid = getUid();
    int gid = getGid();
    return new FilePermissions(path, stat, this.type, permissions, mode, octal, rwx, inode, uid, gid);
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
    dest.writeLong(inode);
    // The char travels as a one-character string and is restored with charAt(0).
    dest.writeString("" + type);
    dest.writeString(canonicalPath);
    // Booleans are written as bytes 1 or 0 and read back as "not zero".
    dest.writeByte((byte) (isCanonical ? 1 : 0));
    dest.writeByte((byte) (isDirectory ? 1 : 0));
    dest.writeString(name);
    dest.writeString(path);
    dest.writeString(permissions);
    dest.writeString(owner);
    dest.writeString(group);
    dest.writeLong(size);
    dest.writeLong(lastModified);
  }

  protected FileInfo(Parcel in) {
    inode = in.readLong();
    type = in.readString().charAt(0);
    canonicalPath = in.readString();
    isCanonical = in.readByte() != 0;
    isDirectory = in.readByte() != 0;
    name = in.readString();
    path = in.readString();
    permissions = in.readString();
    owner = in.readString();
    group = in.readString();
    size = in.readLong();
    lastModified = in.readLong();
  }

  /**
   * Android rebuilds Parcelable instances through this static CREATOR field.
   */
  public static final Creator<FileInfo> CREATOR = new FileInfoCreator();

}
