package com.jrummyapps.android.files.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.jrummyapps.android.app.AppContextHolder;

import java.io.File;
import java.io.IOException;

/**
 * Creates and deletes files through the media provider, which may write on removable storage where
 * the app itself may not (Android 4.4).
 */
public class MediaFiles {

  private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

  public static void createMediaDirectory(File directory) throws IOException {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DATA, directory.getAbsolutePath());
    // A null uri means the provider made no entry for the path.
    if (AppContextHolder.getContext().getContentResolver().insert(FILES_URI, values) == null) {
      throw new IOException("The media provider did not create " + directory);
    }
  }

  /** @return {@code true} if the file is gone afterwards. */
  public static boolean deleteFromMediaStore(File file) {
    ContentResolver resolver = AppContextHolder.getContext().getContentResolver();
    // The delete count is ignored; whether the file still exists afterwards decides the result.
    resolver.delete(FILES_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
    return !file.exists();
  }
}
