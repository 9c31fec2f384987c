/*
 * Reads an APK file's package information through the app context's PackageManager, turning a null
 * result into a checked ApkParseException.
 */
package com.jrummyapps.android.util;

import android.content.pm.PackageInfo;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.exceptions.ApkParseException;

import java.io.File;

public class ApkUtils {

  /** The package information of an APK file that is not installed. */
  public static PackageInfo getPackageArchiveInfo(File apkFile, int flags) throws ApkParseException {
    PackageInfo info = AppContextHolder.getContext().getPackageManager()
        .getPackageArchiveInfo(apkFile.getAbsolutePath(), flags);
    // PackageManager returns null when the archive cannot be parsed.
    if (info == null) {
      throw new ApkParseException("Cannot read the package " + apkFile);
    }
    return info;
  }
}
