/*
 * Wraps a PermissionInfo with its label and description, which the constructor resolves once
 * through a PackageManager, and carries all three across a Parcel. Because the label and
 * description travel as plain strings, the rebuilt copy needs no PackageManager.
 */
package com.jrummyapps.android.fileproperties.models;

import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class AppPermission implements Parcelable {

  public final PermissionInfo permissionInfo;
  public final String label;
  public final String description;

  public AppPermission(PermissionInfo permissionInfo, PackageManager packageManager) {
    this.permissionInfo = permissionInfo;
    this.label = this.permissionInfo.loadLabel(packageManager).toString();
    // permissions without a description return null here
    CharSequence loadedDescription = this.permissionInfo.loadDescription(packageManager);
    this.description = loadedDescription != null ? loadedDescription.toString() : null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Write order is permissionInfo, label, description, and the Parcel constructor below must
    // read in that same order. A null description is written and read back as null.
    dest.writeParcelable(this.permissionInfo, 0);
    dest.writeString(this.label);
    dest.writeString(this.description);
  }

  protected AppPermission(Parcel in) {
    this.permissionInfo = in.readParcelable(PermissionInfo.class.getClassLoader());
    this.label = in.readString();
    this.description = in.readString();
  }

  public static final Creator<AppPermission> CREATOR = new Creator<AppPermission>() {
    @Override
    public AppPermission createFromParcel(Parcel source) {
      return new AppPermission(source);
    }

    @Override
    public AppPermission[] newArray(int size) {
      return new AppPermission[size];
    }
  };
}
