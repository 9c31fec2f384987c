/*
 * Fixed paths under the app cache directory for downloaded fonts and previews, resolved on first
 * class load. The context must already be available.
 */
package com.jrummyapps.fontfix.utils;

import java.io.File;

import com.jrummyapps.android.app.AppContextHolder;

public class FontStorage {

    public static final File cacheDir = AppContextHolder.getContext().getCacheDir();
    public static final File downloadedFontsDir = new File(cacheDir, "downloaded_fonts");
    public static final File previewsDir = new File(cacheDir, "font_previews");

}
