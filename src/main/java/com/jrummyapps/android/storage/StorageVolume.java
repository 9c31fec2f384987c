package com.jrummyapps.android.storage;

public interface StorageVolume {

  enum VolumeType {
    PRIMARY,
    REMOVABLE,
    USB,
    ROOT,
    REMOTE
  }

  /**
   * Returns the VolumeType of the StorageVolume.
   *
   * @return The type of the volume
   */
  VolumeType getType();

  /**
   * ExternalStorage treats a volume as mounted only when this equals "mounted".
   */
  String getState();

  /**
   * The file path for this storage volume.
   */
  String getPath();

}
