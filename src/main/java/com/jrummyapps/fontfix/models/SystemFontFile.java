/*
 * Describes one font file under /system/fonts and carries it between Android components as a
 * Parcelable. writeToParcel writes filename, fontName and variant in that order, and CREATOR reads
 * them back in the same order into the constructor, so both sides must change together.
 */
package com.jrummyapps.fontfix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A font file in /system/fonts: its file name (also its {@link #name}), font name and variant.
 */
public class SystemFontFile implements Parcelable {

  public final String filename;
  public final String name;
  public final String fontName;
  public final String variant;

  public SystemFontFile(String filename, String fontName, String variant) {
    this.filename = filename;
    // name is not written to the Parcel; the constructor rebuilds it from filename, so it survives
    // a round trip as the same value.
    this.name = filename;
    this.fontName = fontName;
    this.variant = variant;
  }

  public File getFontFile() {
    return new File("/system/fonts", filename);
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(filename);
    dest.writeString(fontName);
    dest.writeString(variant);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<SystemFontFile> CREATOR = new Creator<SystemFontFile>() {
    @Override public SystemFontFile createFromParcel(Parcel in) {
      return new SystemFontFile(in.readString(), in.readString(), in.readString());
    }

    @Override public SystemFontFile[] newArray(int size) {
      return new SystemFontFile[size];
    }
  };
}
