/*
 * Builds directory listings for system paths by probing fixed candidate names rather than reading
 * the directory. listSpecialFiles resolves the directory once, then picks a branch by exact path.
 * The root and /data probe the static name tables, and /data/data and /data/app probe names built
 * from installed package names. A child of /data/app gets a fixed base.apk entry, and the parent
 * of the primary external storage gets that storage plus numbered and named siblings. Only
 * candidates that exist are returned, and null means no branch handled the path or an exception
 * occurred.
 */
package com.jrummyapps.android.files;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SpecialDirectories {

  /**
   * Candidate names probed directly under /data; their order here is the order of the returned
   * array, and names that do not exist on the device are dropped.
   */
  static final String[] dataDirNames = new String[] {
      "adb", "anr", "app", "app-asec", "app-lib", "app-private", "audio", "backup",
      "bootchart", "bugreports", "connectivity", "dalvik-cache", "data", "drm", "fpc",
      "local", "lost+found", "media", "mediarm", "misc", "nfc", "property", "resource-cache",
      "security", "shared", "system", "time", "tombstones", "user"
  };

  /**
   * Names probed under the root directory. Entries built from Build.DEVICE vary per device.
   */
  static final String[] rootDirNames = new String[] {
      "acct", "bin", "cache", "charger", "config", "d", "data", "default.prop", "dev", "etc",
      "file_contexts", "firmware", "fstab." + Build.DEVICE, "home", "init",
      "init." + Build.DEVICE + ".diag.rc", "init." + Build.DEVICE + ".rc",
      "init." + Build.DEVICE + ".usb.rc", "init.environ.rc", "init.rc", "init.trace.rc",
      "init.usb.configfs.rc", "init.usb.rc", "init.zygote32.rc", "init.zygote64_32.rc", "lib", "mnt",
      "oem", "opt", "persist", "proc", "property_contexts", "res", "root", "sbin",
      "sdcard", "seapp_contexts", "selinux_version", "sepolicy", "service_contexts", "storage", "su",
      "sys", "system", "usr", "uventd." + Build.DEVICE + ".rc", "uventd.rc", "var", "vendor", "xbin"
  };

  /**
   * Lists the known entries of a system directory by probing well-known names.
   *
   * @return the existing entries, or null if the directory is not handled here.
   */
  public static LocalFile[] listSpecialFiles(LocalFile dir) {
    try {
      // Resolving first lets a symlinked or relative form of a handled path still match the exact
      // string tests below; any failure here lands in the catch and yields null.
      String dirPath = LocalFile.resolveCanonical(dir).path;
      if (dirPath.equals("/")) {
        List<LocalFile> specialRoots = new ArrayList<>();
        for (String name : rootDirNames) {
          LocalFile s = new LocalFile(dir, name);
          if (s.exists()) {
            specialRoots.add(s);
          }
        }
        return specialRoots.toArray(new LocalFile[specialRoots.size()]);
      } else if (dirPath.startsWith("/data")) {
        if (dirPath.equals("/data")) {
          List<LocalFile> specialDataDirs = new ArrayList<>();
          for (String name : dataDirNames) {
            LocalFile s = new LocalFile(dir, name);
            if (s.exists()) {
              specialDataDirs.add(s);
            }
          }
          return specialDataDirs.toArray(new LocalFile[specialDataDirs.size()]);
        } else if (dirPath.equals("/data/data")) {
          PackageManager pm = AppContextHolder.getContext().getPackageManager();
          List<LocalFile> appDirs = new ArrayList<>();
          // Flag 0 asks for no extra metadata; each installed package name is tried as a child
          // directory name, so only apps the package manager reports can appear.
          for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            LocalFile appDir = new LocalFile(dir, info.packageName);
            if (appDir.exists()) {
              appDirs.add(appDir);
            }
          }
          return appDirs.toArray(new LocalFile[appDirs.size()]);
        } else if (dirPath.equals("/data/app")) {
          PackageManager pm = AppContextHolder.getContext().getPackageManager();
          List<LocalFile> appDirs = new ArrayList<>();
          for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // Each package is probed with suffixes -1 and -2, e.g. package a.b yields candidates
            // a.b-1 and a.b-2; directories with other suffixes are not found.
            for (int i : new int[]{1, 2}) {
              String packageName = String.format(Locale.ENGLISH, "%s-%d", info.packageName, i);
              LocalFile appDir = new LocalFile(dir, packageName);
              if (appDir.exists()) {
                appDirs.add(appDir);
              }
            }
          }
          return appDirs.toArray(new LocalFile[appDirs.size()]);
        } else if (TextUtils.equals(dir.getParent(), "/data/app")) {
          // This is an application directory; only base.apk is listed
          return new LocalFile[] {new LocalFile(dir, "base.apk")};
        }
      } else if (dirPath.equals(Environment.getExternalStorageDirectory().getParent())) {
        List<LocalFile> specialExternalDirs = new ArrayList<>();
        LocalFile defaultDir = new LocalFile(Environment.getExternalStorageDirectory());
        specialExternalDirs.add(defaultDir);
        // Numbered siblings 0 through 10 are probed; the default directory is already first, so
        // the equals test keeps it from being added twice when its name is one of these numbers,
        // e.g. a primary storage at .../0.
        for (int i = 0; i < 11; i++) {
          LocalFile externalDir = new LocalFile(dirPath, String.valueOf(i));
          if (externalDir.exists() && !defaultDir.equals(externalDir)) {
            specialExternalDirs.add(externalDir);
          }
        }
        for (String name : new String[] {"obb", "legacy"}) {
          LocalFile externalDir = new LocalFile(dirPath, name);
          if (externalDir.exists()) {
            specialExternalDirs.add(externalDir);
          }
        }
        return specialExternalDirs.toArray(new LocalFile[specialExternalDirs.size()]);
      }
    } catch (Exception ignored) {
    }
    // Reached for unhandled paths and after any exception, which the empty catch swallows.
    return null;
  }

}
