/*
 * Reads an APK file's package information and publishes it in pieces on the default EventBus, so a
 * subscriber can fill in details as each part arrives. run does all the work on the calling thread
 * in a fixed order: PackageInfoEvent, then PermissionsEvent when any permission qualifies,
 * LaunchEvent, FileMetaListEvent, a signature FileMetaEvent, a target SDK FileMetaEvent and, last,
 * a minimum SDK FileMetaEvent read from the installed copy's manifest. cancel may be called from
 * another thread, but run checks the flag it sets only before some posts.
 */
package com.jrummyapps.android.fileproperties.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.exceptions.AppException;
import com.jrummyapps.android.fileproperties.FilePropertiesResources;
import com.jrummyapps.android.fileproperties.models.AppPermission;
import com.jrummyapps.android.fileproperties.models.FileMeta;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.PermissionFormat;
import com.jrummyapps.android.os.AndroidVersion;
import com.jrummyapps.android.util.DateFormats;
import com.jrummyapps.android.util.Logger;
import com.jrummyapps.android.util.PackageUtils;
import com.jrummyapps.android.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PackageInfoTask implements Runnable {

  private final LocalFile file;
  /**
   * Set by cancel and read by run on its own thread; volatile so the write is seen there without
   * further synchronization.
   */
  private volatile boolean cancelled;

  public PackageInfoTask(LocalFile file) {
    this.file = file;
  }

  @Override
  public void run() {
    // The package manager resolves requested permission names and looks up the installed copy,
    // while the APK itself is parsed from file through PackageUtils.
    PackageManager packageManager = AppContextHolder.getContext().getPackageManager();
    try {
      // Component and permission flags are requested together so that one parse fills the
      // PackageInfoEvent; signatures are fetched by a second parse further down.
      PackageInfo packageInfo = PackageUtils.getPackageInfo(file,
          PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES |
              PackageManager.GET_RECEIVERS | PackageManager.GET_PROVIDERS |
              PackageManager.GET_PERMISSIONS);
      if (cancelled) {
        return;
      }

      EventBus.getDefault().post(new PackageInfoEvent(file, packageInfo));

      List<AppPermission> permissions = new ArrayList<>();
      // requestedPermissions is null when the APK requests none, which leaves the list empty and
      // skips the PermissionsEvent.
      if (packageInfo.requestedPermissions != null) {
        for (String name : packageInfo.requestedPermissions) {
          PermissionInfo permissionInfo;
          try {
            // A name unknown to this device throws, and that permission is skipped, as is any that
            // fails while building AppPermission; permissions lacking a label or a description are
            // dropped too.
            permissionInfo = packageManager.getPermissionInfo(name, 0);
            AppPermission appPermission = new AppPermission(permissionInfo, packageManager);
            if (!TextUtils.isEmpty(appPermission.label) && !TextUtils.isEmpty(appPermission.description)) {
              permissions.add(appPermission);
            }
          } catch (Exception ignored) {
          }
        }
      }
      if (!permissions.isEmpty()) {
        // Sorting by label first means each protection-level group built below keeps alphabetical
        // order, because the grouping pass walks the already sorted list.
        Collections.sort(permissions, new Comparator<AppPermission>() {
          public int compare(AppPermission object1, AppPermission object2) {
            return object1.label.compareToIgnoreCase(object2.label);
          }
        });

        // Groups come out dangerous first, then signature, then normal; a permission whose
        // protectionLevel equals none of these three exactly is not carried into
        // sortedPermissions. For example B (normal), A (dangerous) and C (dangerous) come out as
        // A, C, B.
        int[] protectionLevels = {PermissionInfo.PROTECTION_DANGEROUS,
            PermissionInfo.PROTECTION_SIGNATURE, PermissionInfo.PROTECTION_NORMAL};
        ArrayList<AppPermission> sortedPermissions = new ArrayList<>();
        for (int protection_level : protectionLevels) {
          for (AppPermission item : permissions) {
            if (item.permissionInfo.protectionLevel == protection_level) {
              sortedPermissions.add(item);
            }
          }
        }

        if (cancelled) {
          return;
        }

        EventBus.getDefault().post(new PermissionsEvent(file, sortedPermissions));
      }

      // installed says whether the package is installed on this device; launchIntent can still
      // be null when it has no launcher activity. The LaunchEvent is posted in the finally block,
      // so it goes out whether or not the lookup succeeds.
      boolean installed = false;
      Intent launchIntent = null;
      PackageInfo installedInfo = null;
      try {
        launchIntent = packageManager.getLaunchIntentForPackage(packageInfo.packageName);
        // getPackageInfo throws NameNotFoundException when the package is not installed, so
        // installed turns true only after both lookups succeed and installedInfo has been set.
        installedInfo = packageManager.getPackageInfo(packageInfo.packageName, 0);
        installed = true;
      } catch (PackageManager.NameNotFoundException ignored) {
      } finally {
        EventBus.getDefault().post(new LaunchEvent(file, launchIntent, installed));
      }

      // Package name and version code come from the APK and are always listed; the entries in the
      // block below need the installed copy.
      ArrayList<FileMeta> metas = new ArrayList<>();
      metas.add(new FileMeta(FilePropertiesResources.Labels.package_name, packageInfo.packageName));
      metas.add(new FileMeta(FilePropertiesResources.Labels.version_code, Integer.toString(packageInfo.versionCode)));
      if (installed && installedInfo != null) {
        // Install and update times use the shared DateFormats pattern; the uid entry is the number
        // followed by PermissionFormat's text for it, joined by a slash.
        SimpleDateFormat format = DateFormats.get();
        int uid = installedInfo.applicationInfo.uid;
        String permission = PermissionFormat.format(uid);
        metas.add(new FileMeta(FilePropertiesResources.Labels.data_dir, installedInfo.applicationInfo.dataDir));
        metas.add(new FileMeta(FilePropertiesResources.Labels.uid,
            String.format(Locale.ENGLISH, "%d/%s", uid, permission)));
        metas.add(new FileMeta(FilePropertiesResources.Labels.installed, format.format(installedInfo.firstInstallTime)));
        metas.add(new FileMeta(FilePropertiesResources.Labels.updated, format.format(installedInfo.lastUpdateTime)));
      }

      if (cancelled) {
        return;
      }

      EventBus.getDefault().post(new FileMetaListEvent(file, metas));

      // This second parse asks only for signatures; the signature entry is posted only when at
      // least one certificate is present.
      PackageInfo signatureInfo = PackageUtils.getPackageInfo(file, PackageManager.GET_SIGNATURES);
      if (signatureInfo.signatures != null) {
        StringBuilder sigHashes = new StringBuilder();
        int signatures = signatureInfo.signatures.length;
        if (signatures > 0) {
          byte[] rawCert;
          for (int i = 0; i < signatures; i++) {
            rawCert = signatureInfo.signatures[i].toByteArray();
            // Each certificate becomes the hex string of its MD5 digest, one per line, so an APK
            // with two certificates yields a two-line value.
            sigHashes.append(StringUtils.toHexString(StringUtils.digest(rawCert, "MD5")));
            if (i < signatures - 1) {
              sigHashes.append('\n');
            }
          }
          if (cancelled) {
            return;
          }
          EventBus.getDefault().post(new FileMetaEvent(file,
              new FileMeta(FilePropertiesResources.Labels.signature, sigHashes.toString())));
        }
      }

      // This post has no cancel check before it, so it still goes out once the signature step has
      // passed.
      EventBus.getDefault().post(new FileMetaEvent(file,
          new FileMeta(FilePropertiesResources.Labels.target_sdk,
              AndroidVersion.getDisplayName(packageInfo.applicationInfo.targetSdkVersion))));

      try {
        // createPackageContext needs the package to be installed; for an APK that is not, it
        // throws and the catch below skips the minimum SDK entry. The manifest is then read
        // through the asset manager as an XML pull parser.
        Context friendContext = AppContextHolder.getContext().createPackageContext(packageInfo.packageName, 0);
        AssetManager assets = friendContext.getAssets();
        XmlResourceParser xml = assets.openXmlResourceParser("AndroidManifest.xml");

        String tagName;
        for (int eventType = xml.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xml.nextToken()) {
          System.out.println(xml.getName());
          if (eventType == XmlPullParser.START_TAG) {
            tagName = xml.getName();
            if (tagName.equals("uses-sdk")) {
              for (int i = 0; i < xml.getAttributeCount(); i++) {
                System.out.println(xml.getAttributeName(i));
                switch (xml.getAttributeName(i)) {
                  case "minSdkVersion":
                    // A minSdkVersion that is not a plain integer throws here and is swallowed by
                    // the catch, so no entry is posted.
                    int sdkVersion = Integer.parseInt(xml.getAttributeValue(i));
                    EventBus.getDefault().post(new FileMetaEvent(file,
                        new FileMeta(FilePropertiesResources.Labels.min_sdk,
                            AndroidVersion.getDisplayName(sdkVersion))));
                    break;
                }
              }
              // Parsing stops at the first uses-sdk tag whether or not it carried minSdkVersion;
              // without such a tag the loop runs to the end of the document and posts nothing.
              return;
            }
          }
        }
      } catch (Exception ignored) {
      }
    } catch (AppException e) {
      // An AppException thrown anywhere in the outer try ends the run here, so events not yet
      // posted are never sent.
      Logger.log(e);
    }
  }

  /**
   * Stops run only at its checks before the PackageInfoEvent, PermissionsEvent, FileMetaListEvent
   * and signature posts; a lookup already in progress is not interrupted.
   */
  public void cancel() {
    cancelled = true;
  }

  /**
   * Base of every event posted here; file lets a subscriber match an event to the APK it asked
   * about.
   */
  public static class FileEvent {

    public final LocalFile file;

    public FileEvent(LocalFile file) {
      this.file = file;
    }
  }

  public static final class PackageInfoEvent extends FileEvent {

    public final PackageInfo packageInfo;

    public PackageInfoEvent(LocalFile file, PackageInfo packageInfo) {
      super(file);
      this.packageInfo = packageInfo;
    }
  }

  public static class PermissionsEvent extends FileEvent {

    public final ArrayList<AppPermission> permissions;

    public PermissionsEvent(LocalFile file, ArrayList<AppPermission> permissions) {
      super(file);
      this.permissions = permissions;
    }
  }

  public static final class LaunchEvent extends FileEvent {

    /**
     * Null when the package is not installed or has no launcher activity; installed tells the two
     * cases apart.
     */
    public final Intent launchIntent;
    /**
     * Whether the package is installed on this device.
     */
    public final boolean installed;

    public LaunchEvent(LocalFile file, Intent launchIntent, boolean installed) {
      super(file);
      this.launchIntent = launchIntent;
      this.installed = installed;
    }
  }

  public static final class FileMetaListEvent extends FileEvent {

    public final ArrayList<FileMeta> metas;

    public FileMetaListEvent(LocalFile file, ArrayList<FileMeta> metas) {
      super(file);
      this.metas = metas;
    }
  }

  public static final class FileMetaEvent extends FileEvent {

    public final FileMeta meta;

    public FileMetaEvent(LocalFile file, FileMeta meta) {
      super(file);
      this.meta = meta;
    }
  }
}
