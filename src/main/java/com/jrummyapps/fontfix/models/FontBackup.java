package com.jrummyapps.fontfix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A backup of a replaced system font: the fields are kept as JSON beside the backed-up file
 * ({@link #getTtf()}). Two backups are equal when they hold the same file from the same time.
 */
public class FontBackup implements Parcelable {

  public String filename;
  public String fontname;
  public String mode;
  public int uid;
  public int gid;
  public String path;
  public String md5;
  public String rom;
  public int sdk;
  public long size;
  public Long timestamp;
  /**
   * Transient, so Gson leaves it out of the JSON; a Parcel still carries it, as its absolute path.
   */
  private transient File ttf;

  public FontBackup() {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; any change must be made in both
   * places.
   */
  protected FontBackup(Parcel in) {
    filename = in.readString();
    fontname = in.readString();
    mode = in.readString();
    uid = in.readInt();
    gid = in.readInt();
    path = in.readString();
    md5 = in.readString();
    rom = in.readString();
    sdk = in.readInt();
    size = in.readLong();
    // readValue, paired with writeValue, keeps a null timestamp null instead of turning it into 0.
    timestamp = (Long) in.readValue(Long.class.getClassLoader());
    String ttfPath = in.readString();
    ttf = ttfPath == null ? null : new File(ttfPath);
  }

  public File getTtf() {
    return ttf;
  }

  public void setTtf(File ttf) {
    this.ttf = ttf;
  }

  @Override public boolean equals(Object o) {
    if (!(o instanceof FontBackup)) return false;
    FontBackup other = (FontBackup) o;
    // String.valueOf turns null into "null", so two backups that both lack a filename or timestamp
    // compare equal. hashCode uses the same strings to stay consistent with this.
    return String.valueOf(filename).equals(String.valueOf(other.filename))
        && String.valueOf(timestamp).equals(String.valueOf(other.timestamp));
  }

  @Override public int hashCode() {
    return String.valueOf(filename).hashCode() * 31 + String.valueOf(timestamp).hashCode();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(filename);
    dest.writeString(fontname);
    dest.writeString(mode);
    dest.writeInt(uid);
    dest.writeInt(gid);
    dest.writeString(path);
    dest.writeString(md5);
    dest.writeString(rom);
    dest.writeInt(sdk);
    dest.writeLong(size);
    dest.writeValue(timestamp);
    dest.writeString(ttf == null ? null : ttf.getAbsolutePath());
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<FontBackup> CREATOR = new Creator<FontBackup>() {
    @Override public FontBackup createFromParcel(Parcel in) {
      return new FontBackup(in);
    }

    @Override public FontBackup[] newArray(int size) {
      return new FontBackup[size];
    }
  };
}
