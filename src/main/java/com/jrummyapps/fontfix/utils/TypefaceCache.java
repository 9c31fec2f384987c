/*
 * Holds a single shared LRU cache of up to 100 Typeface objects keyed by string; each entry counts
 * as one.
 */
package com.jrummyapps.fontfix.utils;

import android.graphics.Typeface;
import android.util.LruCache;

public class TypefaceCache extends LruCache<String, Typeface> {

    private static final TypefaceCache INSTANCE = new TypefaceCache();

    public static TypefaceCache getInstance() {
        return INSTANCE;
    }

    private TypefaceCache() {
        super(100);
    }
}
