/*
 * Loads typefaces from app assets or from files and keeps up to 15 in one LRU cache, keyed by
 * asset path or absolute file path; both loaders hold the cache lock while loading.
 */
package com.jrummyapps.android.util;

import android.graphics.Typeface;
import android.util.LruCache;

import com.jrummyapps.android.app.AppContextHolder;

import java.io.File;

public class TypefaceCache {

  private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(15);

  public static Typeface loadAssetTypeface(String assetPath) {
    synchronized (typefaceCache) {
      Typeface typeface = typefaceCache.get(assetPath);
      if (typeface == null) {
        try {
          typeface = Typeface.createFromAsset(AppContextHolder.getContext().getAssets(), assetPath);
        } catch (Throwable t) {
          return null;
        }
        typefaceCache.put(assetPath, typeface);
      }
      return typeface;
    }
  }

  public static Typeface loadFileTypeface(File file) {
    synchronized (typefaceCache) {
      String path = file.getAbsolutePath();
      Typeface typeface = typefaceCache.get(path);
      if (typeface == null) {
        try {
          typeface = Typeface.createFromFile(file);
        } catch (Throwable t) {
          return null;
        }
        // The absolute path is the key, so relative and absolute forms of one file share an entry.
        typefaceCache.put(path, typeface);
      }
      return typeface;
    }
  }
}
