/*
 * Holds one parsed `ls` line as an immutable value that can be sent through a Parcel. Parsers fill
 * a Builder and call build(). writeToParcel() and the Parcel constructor must use the same field
 * order and encodings. getUid() and getGid() turn the owner and group text, which may be numeric
 * or a name, into ids.
 */
package com.jrummyapps.android.roottools.commands;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;

public class LsEntry implements Parcelable {

  public static final Creator<LsEntry> CREATOR = new Creator<LsEntry>() {
    @Override
    public LsEntry createFromParcel(Parcel source) {
      return new LsEntry(source);
    }

    @Override
    public LsEntry[] newArray(int size) {
      return new LsEntry[size];
    }
  };
  public final String path;
  public final String permissions;
  public final String name;
  public final String linkTarget;
  public final String owner;
  public final String group;
  public final long size;
  public final long lastModified;
  public final long inode;
  public final int linkCount;
  public final boolean directory;
  public final boolean symlink;
  public final char type;

  public static Builder builder() {
    return new Builder();
  }

  LsEntry(Builder builder) {
    path = builder.path;
    permissions = builder.permissions;
    name = builder.name;
    linkTarget = builder.linkTarget;
    owner = builder.owner;
    group = builder.group;
    size = builder.size;
    lastModified = builder.lastModified;
    inode = builder.inode;
    linkCount = builder.linkCount;
    directory = builder.directory;
    symlink = builder.symlink;
    type = builder.type;
  }

  /**
   * The fields are read in exactly the order writeToParcel writes them. Reordering either side
   * alone scrambles every entry that crosses a Parcel.
   */
  LsEntry(Parcel in) {
    path = in.readString();
    permissions = in.readString();
    name = in.readString();
    linkTarget = in.readString();
    owner = in.readString();
    group = in.readString();
    size = in.readLong();
    lastModified = in.readLong();
    inode = in.readLong();
    linkCount = in.readInt();
    // Booleans travel as one byte each, so any nonzero byte counts as true.
    directory = in.readByte() != 0;
    symlink = in.readByte() != 0;
    // The char is written with writeInt, so it is read back as an int and narrowed.
    type = (char) in.readInt();
  }

  /**
   * A numeric owner, as printed with numeric ids, is used as is. Otherwise the name is looked up,
   * and an unknown name (-1) falls back to 0, the root uid.
   */
  public int getUid() {
    int uid;
    try {
      uid = Integer.parseInt(owner);
    } catch (NumberFormatException e) {
      uid = Process.getUidForName(owner);
      if (uid == -1) {
        uid = 0;
      }
    }
    return uid;
  }

  /**
   * Same rule as getUid: a numeric group is used directly, a name is looked up, and -1 maps to 0.
   */
  public int getGid() {
    int gid;
    try {
      gid = Integer.parseInt(group);
    } catch (NumberFormatException e) {
      gid = Process.getGidForName(group);
      if (gid == -1) {
        gid = 0;
      }
    }
    return gid;
  }

  @Override
  public String toString() {
    // Only the path is printed, so two entries with the same path look the same in logs.
    return path;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(permissions);
    dest.writeString(name);
    dest.writeString(linkTarget);
    dest.writeString(owner);
    dest.writeString(group);
    dest.writeLong(size);
    dest.writeLong(lastModified);
    dest.writeLong(inode);
    dest.writeInt(linkCount);
    dest.writeByte(directory ? (byte) 1 : (byte) 0);
    dest.writeByte(symlink ? (byte) 1 : (byte) 0);
    dest.writeInt(type);
  }

  /**
   * Any setter that is not called leaves its Java default: null strings, 0 numbers, false flags
   * and '\0' for type. ToolBoxParser never sets linkCount, so it stays 0.
   */
  public static final class Builder {
    String path;
    String permissions;
    String name;
    String linkTarget;
    String owner;
    String group;
    long size;
    long lastModified;
    long inode;
    int linkCount;
    boolean directory;
    boolean symlink;
    char type;

    Builder() {
    }

    public Builder setPath(String path) {
      this.path = path;
      return this;
    }

    public Builder setPermissions(String permissions) {
      this.permissions = permissions;
      return this;
    }

    public Builder setName(String name) {
      this.name = name;
      return this;
    }

    public Builder setLinkTarget(String linkTarget) {
      this.linkTarget = linkTarget;
      return this;
    }

    public Builder setOwner(String owner) {
      this.owner = owner;
      return this;
    }

    public Builder setGroup(String group) {
      this.group = group;
      return this;
    }

    public Builder setSize(long size) {
      this.size = size;
      return this;
    }

    public Builder setLastModified(long lastModified) {
      this.lastModified = lastModified;
      return this;
    }

    public Builder setInode(long inode) {
      this.inode = inode;
      return this;
    }

    public Builder setLinkCount(int linkCount) {
      this.linkCount = linkCount;
      return this;
    }

    public Builder setDirectory(boolean directory) {
      this.directory = directory;
      return this;
    }

    public Builder setSymlink(boolean symlink) {
      this.symlink = symlink;
      return this;
    }

    public Builder setType(char type) {
      this.type = type;
      return this;
    }

    public LsEntry build() {
      return new LsEntry(this);
    }
  }
}
