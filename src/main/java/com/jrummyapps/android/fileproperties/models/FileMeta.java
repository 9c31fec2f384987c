/*
 * Holds one label/value row of file details and carries its three strings across a Parcel. label
 * stays writable, while originalLabel keeps the label given at construction.
 */
package com.jrummyapps.android.fileproperties.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.app.AppContextHolder;

public class FileMeta implements Parcelable {

  public String label;
  public final String originalLabel;
  public final String value;

  public FileMeta(int labelRes, String value) {
    // Resolves the string resource through the app-wide context from AppContextHolder, so that
    // context must exist before this constructor runs.
    this(AppContextHolder.getContext().getString(labelRes), value);
  }

  public FileMeta(String label, String value) {
    this.label = label;
    this.originalLabel = label;
    this.value = value;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(label);
    dest.writeString(originalLabel);
    dest.writeString(value);
  }

  protected FileMeta(Parcel in) {
    this.label = in.readString();
    this.originalLabel = in.readString();
    this.value = in.readString();
  }

  public static final Creator<FileMeta> CREATOR = new Creator<FileMeta>() {
    @Override
    public FileMeta createFromParcel(Parcel source) {
      return new FileMeta(source);
    }

    @Override
    public FileMeta[] newArray(int size) {
      return new FileMeta[size];
    }
  };
}
