/*
 * Read-only view of a parcelable file-like object: name, type, kind, size and modification time.
 */
package com.jrummyapps.android.roottools.files;

import android.os.Parcelable;

import com.jrummyapps.android.io.FileType;

public interface FileProxy<T> extends Parcelable {

  String getName();

  FileType getType();

  boolean isDirectory();

  long length();

  long lastModified();
}
