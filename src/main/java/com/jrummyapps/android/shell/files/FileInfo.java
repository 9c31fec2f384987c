package com.jrummyapps.android.shell.files;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.io.permissions.FilePermission;
import com.jrummyapps.android.io.storage.StorageUtils;
import com.jrummyapps.android.os.StructStat;

import java.io.File;

/**
 * File metadata that can be parcelled. Owner and group hold either numeric ids or names.
 */
public class FileInfo implements Parcelable {

    /** This file's inode number. */
    public final long inode;

    /** The file type character. */
    public final char type;

    /** The canonical path of the file. i.e. /sdcard */
    public final String path;

    /** True if the path is the same as the canonical path, otherwise it is false. */
    public final boolean isCanonical;

    /** True if this file is a directory. */
    public final boolean isDirectory;

    /** The name of the file */
    public final String name;

    /** The path of the given file. i.e. /sdcard/Download/ */
    public final String filePath;

    /** The file permission flags */
    public final String permissions;

    /** The owner of the file */
    public final String owner;

    /** The file group */
    public final String group;

    /** The size of the file in bytes */
    public final long size;

    /** the time this file was last modified */
    public final long lastModified;

    public FileInfo(long inode, char type, String path, boolean isCanonical, boolean isDirectory, String name,
            String filePath, String permissions, String owner, String group, long size, long lastModified) {
        this.inode = inode;
        this.type = type;
        this.path = path;
        this.isCanonical = isCanonical;
        this.isDirectory = isDirectory;
        this.name = name;
        this.filePath = filePath;
        this.permissions = permissions;
        this.owner = owner;
        this.group = group;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * The owner and group stored here are numeric ids as text, so getUid and getGid parse them
     * directly. Size, modification time and directory status come from the filesystem at
     * construction time.
     */
    public FileInfo(String path, FilePermission permission) {
        File file = new File(path);
        this.inode = permission.inode;
        this.type = permission.type;
        this.path = StorageUtils.getCanonicalFile(file).getAbsolutePath();
        // The comparison is against the path as given, so a symlink or relative input yields
        // false.
        this.isCanonical = this.path.equals(path);
        this.isDirectory = file.isDirectory();
        this.name = file.getName();
        this.filePath = path;
        this.permissions = permission.permissions;
        this.owner = Integer.toString(permission.uid);
        this.group = Integer.toString(permission.gid);
        this.size = file.length();
        this.lastModified = file.lastModified();
    }

    /** @return The GID of the file */
    public int getGid() {
        int gid;
        try {
            gid = Integer.parseInt(group); // try to parse the int
        } catch (NumberFormatException e) {
            // Used for names such as "root". The result for an unknown name comes from the
            // platform call.
            gid = android.os.Process.getGidForName(group); // it is not an int, so determine the gid from the name
        }
        return gid;
    }

    /** @return The UID of the file */
    public int getUid() {
        // The initial 0 is always overwritten, either by the parse or by the name lookup.
        int uid = 0;
        try {
            uid = Integer.parseInt(owner); // try and parse the int
        } catch (NumberFormatException e) {
            uid = android.os.Process.getUidForName(owner); // it is not an int, so determine the uid from the name
        }
        return uid;
    }

    public FilePermission toFilePermission() {
        StructStat stat = StructStat.stat(filePath);
        String chmodSpecial = FilePermission.getOctalPermissions(permissions);
        // Drops the first character of the permission string, for example "-rwxr-xr-x" becomes
        // "rwxr-xr-x".
        String chmod = permissions.substring(1);
        // Throws NumberFormatException if the octal form is not a plain integer string.
        int nchmod = Integer.parseInt(chmodSpecial);
        return new FilePermission(filePath, stat, type, permissions, nchmod, chmodSpecial, chmod, inode, getUid(), getGid());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.inode);
        // The char is sent as a one-character string. It must be non-empty on read, because
        // charAt(0) is taken there.
        dest.writeString(type + "");
        dest.writeString(this.path);
        dest.writeByte((byte) (this.isCanonical ? 1 : 0));
        dest.writeByte((byte) (this.isDirectory ? 1 : 0));
        dest.writeString(this.name);
        dest.writeString(this.filePath);
        dest.writeString(this.permissions);
        dest.writeString(this.owner);
        dest.writeString(this.group);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
    }

    /**
     * Reads in the same order as writeToParcel. Booleans travel as bytes, where any non-zero value
     * means true.
     */
    protected FileInfo(Parcel in) {
        this.inode = in.readLong();
        this.type = in.readString().charAt(0);
        this.path = in.readString();
        this.isCanonical = in.readByte() != 0;
        this.isDirectory = in.readByte() != 0;
        this.name = in.readString();
        this.filePath = in.readString();
        this.permissions = in.readString();
        this.owner = in.readString();
        this.group = in.readString();
        this.size = in.readLong();
        this.lastModified = in.readLong();
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new FileInfoCreator();
}
