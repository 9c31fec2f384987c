package com.jrummyapps.fontfix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The details of one font variant, parsed by Gson from its info.json on the font server.
 */
public class FontDetails implements Parcelable {

  /**
   * Gson fills this from the "variant" key of info.json.
   */
  public String variant;

  public FontDetails() {
  }

  /**
   * Only variant travels in the Parcel, in the order writeToParcel writes it.
   */
  protected FontDetails(Parcel in) {
    variant = in.readString();
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(variant);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<FontDetails> CREATOR = new Creator<FontDetails>() {
    @Override public FontDetails createFromParcel(Parcel in) {
      return new FontDetails(in);
    }

    @Override public FontDetails[] newArray(int size) {
      return new FontDetails[size];
    }
  };
}
