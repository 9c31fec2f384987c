package com.jrummyapps.android.util;

import android.graphics.BitmapFactory;

public class ImageUtils {

  /** The width and height of an image file, read without loading its pixels; 0 when unknown. */
  public static int[] getDimensions(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    // outWidth and outHeight are -1 when the file cannot be decoded, hence the clamp to 0.
    return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
  }
}
