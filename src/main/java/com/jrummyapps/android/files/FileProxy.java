package com.jrummyapps.android.files;

import android.os.Parcelable;

/**
 * A file entry that can be passed through a Parcel and that reports its name, size, time and type.
 */
public interface FileProxy extends Parcelable {

  /** @return Returns {@code true} if this is a directory */
  boolean isDirectory();

  /** @return Returns the file name */
  String getName();

  /** @return Returns the length of this file */
  long length();

  /** @return The time that the file was last modified */
  long lastModified();

  /** @return Returns the type of this file */
  FileType getFileType();
}
