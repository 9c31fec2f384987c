/*
 * A java.io.File subclass that caches file lookups and falls back to other sources when the app
 * can't read a path directly. Directory state, length, permissions, owner and canonical path are
 * computed on first request and stored in nullable fields or -1 sentinels. A FileInfo, read by
 * FileInfoReader or built from FilePermissions, can prefill these caches, and refresh resets the
 * info, permission, owner/group and count caches before reloading permissions. The File overrides
 * return AFile instances, so objects reached from an AFile keep this behaviour. The whole cache
 * state is Parcelable, with nullable Booleans encoded as bytes.
 */
package com.jrummyapps.android.roottools.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.io.FilePermissions;
import com.jrummyapps.android.io.FileType;
import com.jrummyapps.android.io.FileUtils;
import com.jrummyapps.android.io.IdNames;
import com.jrummyapps.android.io.MimeTypes;
import com.jrummyapps.android.io.PathChecks;
import com.jrummyapps.android.roottools.RootToolsApp;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.List;

public class AFile extends File implements FileProxy<AFile> {

  /**
   * These overrides return AFile objects, so parents, children and copies reached through the
   * plain File API also get caching and the unreadable-directory fallback.
   */
  @Override
  public File getAbsoluteFile() {
    return getAbsoluteCopy();
  }

  @Override
  public File getCanonicalFile() {
    return getCanonicalCopy();
  }

  @Override
  public File getParentFile() {
    return getParentAFile();
  }

  @Override
  public File[] listFiles() {
    return listAFiles();
  }

  @Override
  public File[] listFiles(FileFilter filter) {
    return filterAFiles(filter);
  }

  @Override
  public File[] listFiles(FilenameFilter filter) {
    return filterAFiles(filter);
  }

  /**
   * Recursively find the canonical (real) file.
   */
  private static AFile resolveCanonical(AFile file) {
    AFile canonicalFile = new AFile(file.getCanonicalPath());
    if (!TextUtils.equals(file.absolutePath, canonicalFile.absolutePath)) {
      // Not the same, resolve again
      return resolveCanonical(canonicalFile);
    }
    return canonicalFile;
  }

  public static final Creator<AFile> CREATOR = new AFileCreator();
  /**
   * Fixed at construction from File.getAbsolutePath and File.getName; relative paths are resolved
   * against the working directory.
   */
  public final String absolutePath;
  public final String fileName;
  /**
   * When set, exists() reports true without a filesystem check, and length() and lastModified()
   * read from it.
   */
  private FileInfo fileInfo;
  private FilePermissions permissions;
  private String canonicalPath;
  private AFile canonicalFile;
  private String ownerName;
  private String ownerGroup;
  private String ownerCache;
  private String groupCache;
  /**
   * Null means not computed yet; once set, the value is reused until the object is discarded.
   */
  private Boolean directory;
  private Boolean symlink;
  private Boolean hidden;
  private Boolean deleted;
  private Boolean readable;
  private Boolean exists;
  private Boolean executable;
  private FileType fileType;
  private FileCount fileCount;
  /**
   * -1 means unknown; any other value, including 0, is returned as-is without touching the
   * filesystem again.
   */
  private long cachedLength = -1;

  private long lastModifiedTime = -1;
  /**
   * These record that a lookup already ran even if it produced null, so a failed lookup is not
   * repeated on every call.
   */
  private boolean infoLoaded = false;
  private boolean permissionsLoaded = false;

  /*
   * Constructors =======================================================================================================
   */

  public AFile(File parent) {
    super(parent.getAbsolutePath());
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public AFile(File parent, String child) {
    super(parent, child);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public AFile(String path) {
    super(path);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  public AFile(String parent, String child) {
    super(parent, child);
    absolutePath = getAbsolutePath();
    fileName = getName();
  }

  /**
   * Prefills the caches from a listing entry; symlink is derived as the inverse of isCanonical.
   */
  public AFile(FileInfo fileInfo) {
    this(fileInfo.path);
    this.fileInfo = fileInfo;
    this.cachedLength = fileInfo.size;
    this.lastModifiedTime = fileInfo.lastModified;
    this.directory = fileInfo.isDirectory;
    this.canonicalPath = fileInfo.canonicalPath;
    this.symlink = !fileInfo.isCanonical;
  }

  /*
   * Paths and files =====================================================================================================
   */

  public AFile getAbsoluteCopy() {
    return new AFile(getAbsolutePath());
  }

  @Override
  public String getCanonicalPath() {
    // If canonicalisation throws, the absolute path is cached instead, so isSymlink then reports
    // false.
    if (canonicalPath == null) {
      try {
        canonicalPath = super.getCanonicalPath();
      } catch (IOException e) {
        canonicalPath = absolutePath;
      }
    }
    return canonicalPath;
  }

  public AFile getCanonicalCopy() {
    return new AFile(getCanonicalPath());
  }

  public AFile getParentAFile() {
    String parent = getParent();
    return parent == null ? null : new AFile(parent);
  }

  /*
   * Properties of files ==================================================================================================
   */

  @Override
  public boolean isDirectory() {
    // For a path with no parent or directly under "/", such as "/system", the permission type is
    // checked first and a 'd' is cached as true. Every other path, and any path whose type isn't
    // 'd', falls back to File.isDirectory.
    if (directory == null) {
      String parent = getParent();
      if (parent == null || parent.equals(separator)) {
        FilePermissions p = getPermissions();
        if (p != null && p.type == 'd') {
          return (directory = true);
        }
      }

      directory = super.isDirectory();
    }

    return directory;
  }

  @Override
  public long lastModified() {
    // File.lastModified returns 0 for a missing file; that 0 is cached too, since only -1 triggers
    // a lookup.
    if (lastModifiedTime == -1) {
      if (fileInfo == null) {
        lastModifiedTime = super.lastModified();
      } else {
        lastModifiedTime = fileInfo.lastModified;
      }
    }
    return lastModifiedTime;
  }

  @Override
  public long length() {

    if (cachedLength != -1) {
      return cachedLength;
    }

    // Files under /proc/ and /acct/ go through FileUtils.resolveProcFile; any exception there
    // falls through to the FileInfo size, then 0 for directories, then File.length.
    if ((absolutePath.startsWith("/proc/") || absolutePath.startsWith("/acct/")) && !isDirectory()) {
      try {
        return cachedLength = FileUtils.resolveProcFile(this).length();
      } catch (Exception ignored) {
      }
    }

    if (fileInfo != null) {
      return cachedLength = fileInfo.size;
    }

    if (isDirectory()) {
      return cachedLength = 0;
    }

    return cachedLength = super.length();
  }

  @Override
  public String[] list() {
    // Only unreadable directories take this path, with names taken from the FileInfoReader
    // entries; everything else uses File.list.
    if (!canRead() && isDirectory()) {
      AFile[] files = listAFiles();
      // Null, as from File.list(), when the listing fails or finds nothing, as listAFiles() does.
      if (files == null) return null;
      String[] names = new String[files.length];
      for (int i = 0; i < files.length; i++) {
        names[i] = files[i].fileName;
      }
      return names;
    }

    return super.list();
  }

  /**
   * Returns the list of {@link AFile} for all files in the specified directory.
   */
  public AFile[] listAFiles() {

    // Readable directories wrap File.listFiles, returning null when it does. For unreadable ones a
    // trailing separator is added ("/data" becomes "/data/") before asking FileInfoReader, and an
    // empty result becomes null, the same as a failed listing.
    if (canRead()) {
      File[] files = super.listFiles();
      if (files != null) {
        AFile[] children = new AFile[files.length];
        for (int i = 0; i < files.length; i++) {
          children[i] = new AFile(files[i]);
        }

        return children;
      }
    } else {
      String parent = absolutePath;
      if (!parent.endsWith(separator)) {
        parent += separator;
      }

      List<FileInfo> fileInfos = FileInfoReader.getInstance().listFileInfos(parent);
      if (fileInfos.isEmpty()) {
        return null;
      }

      AFile[] children = new AFile[fileInfos.size()];
      for (int i = 0, n = children.length; i < n; i++) {
        children[i] = new AFile(fileInfos.get(i));
      }

      return children;
    }

    return null;
  }

  /**
   * Unlike listAFiles, the filtered variants always use File.listFiles, so unreadable directories
   * get no FileInfoReader fallback here.
   */
  public AFile[] filterAFiles(FilenameFilter filter) {
    return toAFiles(super.listFiles(filter));
  }

  public AFile[] filterAFiles(FileFilter filter) {
    return toAFiles(super.listFiles(filter));
  }

  /**
   * Directories always get null, which is not cached. A null from a lookup isn't cached either, so
   * the next call looks again.
   */
  public String getOwner() {
    if (ownerCache != null) {
      return ownerCache;
    } else if (isDirectory()) {
      return null;
    } else if (canRead()) {
      ownerCache = FileUtils.getOwnerName(this);
    } else {
      ownerCache = RootToolsApp.readOwner(this);
    }
    return ownerCache;
  }

  public String getGroup() {

    if (groupCache != null) {
      return groupCache;
    } else if (isDirectory()) {
      return null;
    } else if (canRead()) {
      groupCache = FileUtils.getGroupName(this);
    } else {
      groupCache = RootToolsApp.readGroup(this);
    }
    return groupCache;
  }

  @Override
  public boolean exists() {
    return fileInfo != null || super.exists();
  }

  public String getExtension() {
    // Example: "a.tar.gz" gives "gz"; ".bashrc" has its dot at index 0 and gives ""; "file." gives
    // "".
    int last = this.fileName.lastIndexOf(".");
    return last > 0 ? this.fileName.substring(last + 1) : "";
  }

  @Override
  public FileType getType() {
    if (fileType == null) {
      fileType = FileType.detect(this);
    }
    return fileType;
  }

  /**
   * @return the file info object associated with this file or null.
   */
  public FileInfo getFileInfo() {
    // getPermissions may itself load the info through FileInfoReader and set infoLoaded, hence the
    // second check. Otherwise info is built from the permissions when they exist, or read
    // directly. A null result is still marked as loaded.
    if (infoLoaded) {
      return fileInfo;
    }

    if (fileInfo == null) {
      FilePermissions permissions = getPermissions();
      if (infoLoaded) {
        return fileInfo;
      } else if (permissions != null) {
        fileInfo = new FileInfo(absolutePath, permissions);
      } else {
        fileInfo = FileInfoReader.getFileInfo(absolutePath);
      }
    }

    infoLoaded = true;
    return fileInfo;
  }

  public FilePermissions getPermissions() {
    // FilePermissions.fromPath is tried first. On IOException the info is read through
    // FileInfoReader, unless it was already loaded, and its permissions are used. A null outcome
    // is cached through permissionsLoaded.
    if (permissionsLoaded) {
      return permissions;
    }

    if (permissions == null) {
      if (fileInfo == null) {
        try {
          permissions = FilePermissions.fromPath(absolutePath);
        } catch (IOException e) {
          if (!infoLoaded) {
            fileInfo = FileInfoReader.getFileInfo(absolutePath);
            infoLoaded = true;
            if (fileInfo != null) {
              permissions = fileInfo.toFilePermissions();
            }
          }
        }
      } else {
        permissions = fileInfo.toFilePermissions();
      }
    }

    permissionsLoaded = true;
    return permissions;
  }

  public int getMode() {
    FilePermissions permissions = getPermissions();
    return permissions != null
        ? permissions.octalMode
        : -1;
  }

  public String getModeName() {
    FilePermissions permissions = getPermissions();
    return permissions != null
        ? IdNames.nameOf(permissions.octalMode)
        : null;
  }

  /**
   * Returns the inode number held in the permissions, or -1 when the permissions are unknown.
   */
  public long getPermissionsSize() {
    FilePermissions permissions = getPermissions();
    return permissions != null
        ? permissions.inode
        : -1;
  }

  public String getPermissionString() {
    FilePermissions permissions = getPermissions();

    if (permissions != null) {
      return permissions.mode;
    } else if (exists()) {
      // This fallback is three characters using 'e' for execute, not an ls-style mode; for
      // example, readable and executable but not writable gives "r-e".
      String s = "";
      s += canRead()
          ? 'r'
          : '-';
      s += canWrite()
          ? 'w'
          : '-';
      s += canExecute()
          ? 'e'
          : '-';
      return s;
    }

    return null;
  }

  public char getFileTypeChar() {
    FilePermissions permissions = getPermissions();

    // Precedence: the permission type, then directory, then symlink, then the type from the
    // FileInfo, with '-' as the default.
    if (permissions != null) {
      return permissions.type;
    } else if (isDirectory()) {
      return 'd';
    } else if (isSymlink()) {
      return 'l';
    } else {
      FileInfo fileInfo = getFileInfo();
      if (fileInfo != null) {
        return fileInfo.type;
      }
    }

    return '-';
  }

  public int getUid() {

    FilePermissions permissions = getPermissions();
    return permissions != null
        ? permissions.uid
        : -1;
  }

  public String getUserName() {

    FilePermissions permissions = getPermissions();
    return permissions != null
        ? IdNames.nameOf(permissions.uid)
        : null;
  }

  public String getMimeType() {
    return MimeTypes.getMimeType(getExtension(), null);
  }

  public boolean isSymlink() {
    if (symlink == null) {
      // True whenever the canonical path differs from the absolute path, which includes a link in
      // any path component, not only the last one.
      symlink = !absolutePath.equals(getCanonicalPath());
    }
    return symlink;
  }

  public AFile getResolvedFile() {
    if (canonicalFile == null) {
      canonicalFile = resolveCanonical(this);
    }
    return canonicalFile;
  }

  public boolean isHiddenFile() {
    if (hidden == null) {
      hidden = PathChecks.isHiddenFile(this);
    }
    return hidden;
  }

  public boolean isDeleted() {
    if (deleted == null) {
      deleted = PathChecks.isDeletedFile(this);
    }
    return deleted;
  }

  /**
   * The directory, symlink, hidden, deleted, type and canonical caches are kept. Length and
   * modification time are replaced only when permissions load; otherwise they keep their old
   * values.
   */
  public void refresh() {
    this.fileInfo = null;
    this.infoLoaded = false;
    this.permissions = null;
    this.permissionsLoaded = false;
    this.ownerCache = null;
    this.groupCache = null;
    this.fileCount = null;
    FilePermissions permissions = this.getPermissions();
    if (permissions != null) {
      this.fileInfo = new FileInfo(this.absolutePath, permissions);
      this.cachedLength = this.fileInfo.size;
      this.lastModifiedTime = this.fileInfo.lastModified;
      this.ownerName = null;
      this.ownerGroup = null;
    }
  }

  /*
   * Helper methods ======================================================================================================
   */

  private AFile[] toAFiles(File[] files) {
    // A null listing passes through as null, matching File.listFiles.
    if (files == null) {
      return null;
    }

    int len = files.length;
    AFile[] aFiles = new AFile[len];
    for (int i = 0; i < len; i++) {
      aFiles[i] = new AFile(files[i]);
    }

    return aFiles;
  }

  @Override
  public String toString() {
    return absolutePath;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order must match the Parcel constructor; fileName is not written because the String
    // constructor recomputes it.
    dest.writeString(this.absolutePath);
    dest.writeParcelable(this.fileInfo, flags);
    dest.writeParcelable(this.permissions, flags);
    dest.writeString(this.canonicalPath);
    dest.writeString(this.ownerName);
    dest.writeString(this.ownerGroup);
    dest.writeString(this.ownerCache);
    dest.writeString(this.groupCache);
    // Each nullable Boolean is encoded as 2 for null, 1 for true and 0 for false, and the
    // constructor maps 2 back to null.
    dest.writeByte(this.directory == null ? (byte) 2 : (byte) (this.directory ? 1 : 0));
    dest.writeByte(this.symlink == null ? (byte) 2 : (byte) (this.symlink ? 1 : 0));
    dest.writeByte(this.hidden == null ? (byte) 2 : (byte) (this.hidden ? 1 : 0));
    dest.writeByte(this.deleted == null ? (byte) 2 : (byte) (this.deleted ? 1 : 0));
    dest.writeByte(this.readable == null ? (byte) 2 : (byte) (this.readable ? 1 : 0));
    dest.writeByte(this.exists == null ? (byte) 2 : (byte) (this.exists ? 1 : 0));
    dest.writeByte(this.executable == null ? (byte) 2 : (byte) (this.executable ? 1 : 0));
    dest.writeParcelable(this.fileCount, flags);
    dest.writeLong(this.cachedLength);
    dest.writeLong(this.lastModifiedTime);
    dest.writeByte(this.infoLoaded ? (byte) 1 : (byte) 0);
    dest.writeByte(this.permissionsLoaded ? (byte) 1 : (byte) 0);
  }

  protected AFile(Parcel in) {
    // Chaining to the String constructor sets absolutePath and fileName first; the cached fields
    // are then overwritten in write order.
    this(in.readString());
    this.fileInfo = in.readParcelable(FileInfo.class.getClassLoader());
    this.permissions = in.readParcelable(FilePermissions.class.getClassLoader());
    this.canonicalPath = in.readString();
    this.ownerName = in.readString();
    this.ownerGroup = in.readString();
    this.ownerCache = in.readString();
    this.groupCache = in.readString();
    byte tmpDirectory = in.readByte();
    this.directory = tmpDirectory == 2
        ? null
        : tmpDirectory != 0;
    byte tmpSymlink = in.readByte();
    this.symlink = tmpSymlink == 2
        ? null
        : tmpSymlink != 0;
    byte tmpHidden = in.readByte();
    this.hidden = tmpHidden == 2
        ? null
        : tmpHidden != 0;
    byte tmpDeleted = in.readByte();
    this.deleted = tmpDeleted == 2
        ? null
        : tmpDeleted != 0;
    byte tmpReadable = in.readByte();
    this.readable = tmpReadable == 2
        ? null
        : tmpReadable != 0;
    byte tmpExists = in.readByte();
    this.exists = tmpExists == 2
        ? null
        : tmpExists != 0;
    byte tmpExecutable = in.readByte();
    this.executable = tmpExecutable == 2
        ? null
        : tmpExecutable != 0;
    this.fileCount = in.readParcelable(FileCount.class.getClassLoader());
    this.cachedLength = in.readLong();
    this.lastModifiedTime = in.readLong();
    this.infoLoaded = in.readByte() != 0;
    this.permissionsLoaded = in.readByte() != 0;
  }
}
