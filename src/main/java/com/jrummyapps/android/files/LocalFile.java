/*
 * A java.io.File subclass that can carry an LsEntry from a root ls listing and a lazily made
 * Bundle of cached metadata (file type, permission, MD5, SHA1). When an entry is set, exists,
 * isDirectory, length, lastModified and getCanonicalPath answer from it rather than from the
 * filesystem, so files under root-only directories can still be described. Listing and the File
 * methods that return files are overridden so their results stay LocalFile instances. It is
 * Parcelable, writing and reading back the path, the entry and the metadata bundle in that order.
 */
package com.jrummyapps.android.files;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.roottools.BinaryFinder;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.roottools.commands.LsCommand;
import com.jrummyapps.android.roottools.commands.LsEntry;
import com.jrummyapps.android.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFile extends File implements FileProxy {

  public static final Parcelable.Creator<LocalFile> CREATOR = new Parcelable.Creator<LocalFile>() {
    public LocalFile createFromParcel(Parcel source) {
      return new LocalFile(source);
    }

    public LocalFile[] newArray(int size) {
      return new LocalFile[size];
    }
  };
  /**
   * Guards the lazy creation of the metadata bundle and the reads and writes of its keys.
   */
  private final Object lock = new Object();
  /**
   * Computed once, after the File constructor has set the path.
   */
  public final String absolutePath = getAbsolutePath();
  /** The absolute path, under the name most callers use. */
  public final String path = absolutePath;
  public final String name = getName();
  private LsEntry entry;
  private Bundle metadata;

  /**
   * The read order must match writeToParcel: path string, then entry, then bundle.
   */
  protected LocalFile(Parcel in) {
    this(in.readString());
    this.entry = in.readParcelable(LsEntry.class.getClassLoader());
    this.metadata = in.readBundle(getClass().getClassLoader());
  }

  public LocalFile(String pathname) {
    super(pathname);
  }

  public LocalFile(String dirPath, String filename) {
    super(dirPath, filename);
  }

  public LocalFile(File dir, String filename) {
    super(dir, filename);
  }

  /**
   * Uses the file's absolute path, so a relative File becomes absolute.
   */
  public LocalFile(File file) {
    this(file.getAbsolutePath());
  }

  public LocalFile(LsEntry entry) {
    this(entry.path);
    // With the entry set, attribute queries are answered from the ls data.
    this.entry = entry;
  }

  @Override
  public boolean exists() {
    // Any entry counts as existing without the filesystem being asked.
    return entry != null || super.exists();
  }

  public LocalFile getAbsoluteLocalFile() {
    return new LocalFile(super.getAbsoluteFile());
  }

  public LocalFile getCanonicalLocalFile() {
    return new LocalFile(getCanonicalPath());
  }

  @Override
  public File getAbsoluteFile() {
    return getAbsoluteLocalFile();
  }

  @Override
  public File getCanonicalFile() {
    return getCanonicalLocalFile();
  }

  @Override
  public File getParentFile() {
    return getParentLocalFile();
  }

  @Override
  public File[] listFiles() {
    return listLocalFiles();
  }

  @Override
  public File[] listFiles(FileFilter filter) {
    return filterFiles(filter);
  }

  @Override
  public File[] listFiles(FilenameFilter filter) {
    return filterFiles(filter);
  }

  @Override
  public String getCanonicalPath() {
    final String canonicalPath;
    // For an entry that is a symlink, the link target reported by ls is taken as the canonical
    // path; otherwise an IOException falls back to the absolute path instead of being thrown.
    if (entry != null && entry.linkTarget != null) {
      canonicalPath = entry.linkTarget;
    } else {
      try {
        canonicalPath = super.getCanonicalPath();
      } catch (IOException e) {
        return absolutePath;
      }
    }
    return canonicalPath;
  }

  public Bundle getMetadata() {
    if (metadata == null) {
      synchronized (lock) {
        // The check is repeated under the lock so a thread that waited does not replace a bundle
        // another thread has just made.
        if (metadata == null) {
          metadata = new Bundle();
        }
      }
    }
    return metadata;
  }

  @Override
  public FileType getFileType() {
    Bundle metadata = getMetadata();
    // Two threads may both compute the type; the lock guards the read and the put, as a Bundle is
    // not safe to read while another thread puts into it.
    FileType fileType;
    synchronized (lock) {
      fileType = metadata.getParcelable("FILE_TYPE");
    }
    if (fileType == null) {
      fileType = FileType.fromFile(this);
      synchronized (lock) {
        metadata.putParcelable("FILE_TYPE", fileType);
      }
    }
    return fileType;
  }

  public LocalFile getParentLocalFile() {
    final String parentPath = getParent();
    // Null when the path has no parent, such as "/" or a bare name.
    return parentPath == null ? null : new LocalFile(parentPath);
  }

  public Uri toUri() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return FileProvider.getUriForFile(AppContextHolder.getContext(), FileProvider.authority, this);
    } else {
      return Uri.fromFile(this);
    }
  }

  @Override
  public long lastModified() {
    // Size and time come from the ls entry when there is one.
    return entry != null ? entry.lastModified : super.lastModified();
  }

  @Override
  public long length() {
    return entry != null ? entry.size : super.length();
  }

  @Override
  public String[] list() {
    // Names come from listLocalFiles so root listings apply; a null listing stays null.
    LocalFile[] localFiles = listLocalFiles();
    if (localFiles == null) {
      return null;
    }
    int size = localFiles.length;
    String[] localFileNames = new String[size];
    for (int i = 0; i < size; i++) {
      localFileNames[i] = localFiles[i].name;
    }
    return localFileNames;
  }

  @Override
  public String[] list(FilenameFilter filenameFilter) {
    String[] fileNames = list();
    // A null filter keeps every name.
    if (fileNames != null && filenameFilter != null) {
      List<String> fileList = new ArrayList<>();
      for (int i = 0; i < fileNames.length; i++) {
        if (filenameFilter.accept(this, fileNames[i])) {
          fileList.add(fileNames[i]);
        }
      }
      fileNames = fileList.toArray(new String[fileList.size()]);
    }
    return fileNames;
  }

  public LocalFile[] listLocalFiles() {
    if (LsCommand.needsRoot(this)) {
      // An empty root listing returns null, so an empty directory and a failed listing look the
      // same to callers.
      final List<LsEntry> entryList = LsCommand.listEntries(true, absolutePath + separator);
      if (entryList.isEmpty()) {
        return null;
      } else {
        int size = entryList.size();
        LocalFile[] localFiles = new LocalFile[size];
        for (int i = 0; i < size; i++) {
          localFiles[i] = new LocalFile(entryList.get(i));
        }
        return localFiles;
      }

    } else if (canRead()) {
      // When readable, the plain listing is used and each name is joined to this directory.
      final String[] fileNames = super.list();
      if (fileNames == null) {
        return null;
      }
      int size = fileNames.length;
      LocalFile[] localFiles = new LocalFile[size];
      for (int i = 0; i < size; i++) {
        localFiles[i] = new LocalFile(this, fileNames[i]);
      }
      return localFiles;
    } else {
      // Neither root nor read access: the listing comes from SpecialDirectories.
      return SpecialDirectories.listSpecialFiles(this);
    }
  }

  public LocalFile[] filterFiles(FilenameFilter filenameFilter) {
    LocalFile[] files = listLocalFiles();
    if (files == null) {
      return null;
    }
    List<LocalFile> filteredFiles = new ArrayList<>();
    for (LocalFile file : files) {
      // The filter is given this directory and the child's name; a null filter keeps every child.
      if (filenameFilter == null || filenameFilter.accept(this, file.name)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles.toArray(new LocalFile[filteredFiles.size()]);
  }

  public LocalFile[] filterFiles(FileFilter fileFilter) {
    LocalFile[] files = listLocalFiles();
    if (files == null) {
      return null;
    }
    List<LocalFile> filteredFiles = new ArrayList<>();
    for (LocalFile file : files) {
      if (fileFilter == null || fileFilter.accept(file)) {
        filteredFiles.add(file);
      }
    }
    return filteredFiles.toArray(new LocalFile[filteredFiles.size()]);
  }

  @Override
  public boolean isDirectory() {
    return entry != null ? entry.directory : super.isDirectory();
  }

  public FilePermission getPermission() {
    Bundle metadata = getMetadata();
    FilePermission filePermission;
    // Testing the key rather than the value means a null result is cached too and is not
    // recomputed on later calls.
    if (metadata.containsKey("FILE_PERMISSION")) {
      filePermission = metadata.getParcelable("FILE_PERMISSION");
    } else {
      filePermission = null;
      if (entry != null) {
        filePermission = FilePermission.fromLsEntry(entry);
      } else {
        // Reading the path is tried first; on IOException with root available, an ls entry is
        // fetched, and if none is found the permission stays null.
        try {
          filePermission = FilePermission.fromPath(absolutePath);
        } catch (IOException e) {
          if (BinaryFinder.isSuAvailable()) {
            LsEntry lsEntry = LsCommand.getEntry(absolutePath);
            if (lsEntry != null) {
              filePermission = FilePermission.fromLsEntry(lsEntry);
            }
          }
        }
      }
      synchronized (lock) {
        metadata.putParcelable("FILE_PERMISSION", filePermission);
      }
    }
    return filePermission;
  }

  /**
   * Gets the MD5 hash of the file
   *
   * @return the MD5 hash of the file
   */
  public String getMd5() {
    Bundle metadata = getMetadata();
    String md5;
    synchronized (lock) {
      md5 = metadata.getString("MD5");
    }
    if (md5 == null) {
      // Directories, and unreadable files without root, get an empty string, which is cached so
      // that it is told apart from null, meaning not yet computed.
      if (isDirectory()) {
        md5 = "";
      } else if (canRead()) {
        md5 = FileUtils.getMd5(this);
      } else if (BinaryFinder.isSuAvailable()) {
        md5 = FileCommands.getMd5(this);
      } else {
        md5 = "";
      }
      synchronized (lock) {
        metadata.putString("MD5", md5);
      }
    }
    return md5;
  }

  /**
   * Gets the SHA1 hash of the file
   *
   * @return the SHA1 hash of the file
   */
  public String getSha1() {
    Bundle metadata = getMetadata();
    String sha1;
    synchronized (lock) {
      sha1 = metadata.getString("SHA1");
    }
    if (sha1 == null) {
      // Same order as getMd5: directory, readable file, root, then empty string.
      if (isDirectory()) {
        sha1 = "";
      } else if (canRead()) {
        sha1 = FileUtils.getSha1(this);
      } else if (BinaryFinder.isSuAvailable()) {
        sha1 = FileCommands.getSha1(this);
      } else {
        sha1 = "";
      }
      synchronized (lock) {
        metadata.putString("SHA1", sha1);
      }
    }
    return sha1;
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
    // The write order must match the Parcel constructor.
    dest.writeString(absolutePath);
    dest.writeParcelable(this.entry, flags);
    dest.writeBundle(this.metadata);
  }

  /**
   * Repeats until the canonical path equals the absolute path. Example: an entry whose link target
   * is /a gives a LocalFile("/a") with no entry, whose canonical path comes from the filesystem;
   * the next round finds them equal and returns it.
   */
  public static LocalFile resolveCanonical(LocalFile file) {
    LocalFile canonicalFile = file.getCanonicalLocalFile();
    if (!TextUtils.equals(file.absolutePath, canonicalFile.absolutePath)) {
      return resolveCanonical(canonicalFile);
    } else {
      return canonicalFile;
    }
  }
}
