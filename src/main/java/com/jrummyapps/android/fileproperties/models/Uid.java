/*
 * Pairs a numeric user id with its name and an optional Uri, and carries them across a Parcel.
 */
package com.jrummyapps.android.fileproperties.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class Uid implements Parcelable {

  public final String name;
  public final int uid;
  public final Uri uri;

  public Uid(int uid, String name) {
    this(uid, name, null);
  }

  public Uid(int uid, String name, Uri uri) {
    this.uid = uid;
    this.name = name;
    this.uri = uri;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Fields are written as name, uid, uri, which differs from the constructor's argument order.
    // The Parcel constructor reads them in this same order, and a null uri is written and read
    // back as null.
    dest.writeString(this.name);
    dest.writeInt(this.uid);
    dest.writeParcelable(this.uri, 0);
  }

  protected Uid(Parcel in) {
    this.name = in.readString();
    this.uid = in.readInt();
    this.uri = in.readParcelable(Uri.class.getClassLoader());
  }

  public static final Creator<Uid> CREATOR = new Creator<Uid>() {
    @Override
    public Uid createFromParcel(Parcel source) {
      return new Uid(source);
    }

    @Override
    public Uid[] newArray(int size) {
      return new Uid[size];
    }
  };
}
