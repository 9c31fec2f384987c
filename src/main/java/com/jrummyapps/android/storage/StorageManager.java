/*
 * Builds a new list of storage volumes on each call: the primary external storage first, then, on
 * Lollipop and later, each removable volume found through the app's external files directories. A
 * removable volume's root path is cut from such a directory's path just before "/Android/data/",
 * and its state is read for that directory.
 */
package com.jrummyapps.android.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.storage.StorageVolume.VolumeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the storage volumes: the primary external storage, and the removable volumes that hold one
 * of the app's external files directories.
 */
public class StorageManager {

  private static final StorageManager instance = new StorageManager();

  public static StorageManager getInstance() {
    return instance;
  }

  public List<StorageVolume> getVolumes() {
    List<StorageVolume> volumes = new ArrayList<>();
    volumes.add(new BasicVolumeInfo(VolumeType.PRIMARY, Environment.getExternalStorageState(),
        Environment.getExternalStorageDirectory().getAbsolutePath()));
    Context context = AppContextHolder.getContext();
    // Without a held context or before Lollipop, only the primary volume is listed.
    if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      for (File dir : context.getExternalFilesDirs(null)) {
        // e.g. /storage/1234-ABCD/Android/data/<package>/files on the volume /storage/1234-ABCD
        int index = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android/data/");
        // Null entries, paths without "/Android/data/" and directories on storage that is not
        // removable are all skipped.
        if (index != -1 && Environment.isExternalStorageRemovable(dir)) {
          volumes.add(new BasicVolumeInfo(VolumeType.REMOVABLE, Environment.getExternalStorageState(dir),
              dir.getAbsolutePath().substring(0, index)));
        }
      }
    }
    return volumes;
  }
}
