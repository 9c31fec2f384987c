/*
 * Gets a LocalFile from an Intent, first from an extra under a key, accepting a LocalFile, a File
 * or a String path, and then from the intent's data URI through UriFileResolver. getFileFromIntent
 * uses "com.jrummyapps.FILE" when that extra is present, else "com.jrummyapps.PATH".
 */
package com.jrummyapps.android.files;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jrummyapps.android.util.Logger;

import java.io.File;
import java.io.IOException;

public class LocalFileIntents {

  public static LocalFile getFileFromIntent(Intent intent) {
    String intentKey = intent.hasExtra("com.jrummyapps.FILE") ? "com.jrummyapps.FILE" : "com.jrummyapps.PATH";
    return getFileFromIntentKey(intent, intentKey);
  }

  public static LocalFile getFileFromIntentKey(Intent intent, String key) {
    Bundle extras = intent.getExtras();
    if (extras != null && extras.containsKey(key)) {
      Object extra = extras.get(key);
      // An extra of any other type falls through to the data URI.
      if (extra instanceof LocalFile)
        return (LocalFile) extra;
      if (extra instanceof File)
        return new LocalFile((File) extra);
      if (extra instanceof String)
        return new LocalFile((String) extra);
    }
    try {
      Uri uri = intent.getData();
      if (uri != null) {
        File file = UriFileResolver.getFileFromUri(uri);
        if (file != null) {
          return new LocalFile(file);
        }
      }
    } catch (IOException e) {
      // A resolver IOException is logged and null is returned.
      Logger.logError(e);
    }
    return null;
  }
}
