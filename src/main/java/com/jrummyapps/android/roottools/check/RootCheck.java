/*
 * Builds a single snapshot of the device's root state: whether the shell runs as uid 0, which
 * known root-management package is installed, the su binary check, a system root flag, and
 * wall-clock times taken around the probe. getInstance runs detect once under double-checked
 * locking and caches the result in a volatile static field. detect reruns the shell probes on each
 * call but takes the su check from SuCheck.getInstance, which is also cached. findRootApp walks
 * RootApp values in declaration order and returns the first match or null. The snapshot is
 * Parcelable, so writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.jrummyapps.android.roottools.check;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.roottools.RootToolsApp;
import com.jrummyapps.android.roottools.apps.RootApp;
import com.jrummyapps.android.roottools.commands.CommandResult;
import com.jrummyapps.android.roottools.commands.shell.Shell;
import com.jrummyapps.android.roottools.commands.system.SystemFlags;

public class RootCheck implements Parcelable {

  public static final Creator<RootCheck> CREATOR = new RootCheckCreator();
  public final RootApp rootApp;
  public final SuCheck suCheck;
  public final boolean hasRootUid;
  public final String idOutput;
  public final boolean hasRootFlag;
  /**
   * Milliseconds from System.currentTimeMillis, taken before the first shell command; endTime is
   * taken after the last probe, so endTime - startTime is the probe duration.
   */
  public final long startTime;
  public final long endTime;
  /**
   * Volatile so that a thread passing the unlocked null check in getInstance sees a fully built
   * instance.
   */
  private static volatile RootCheck instance = null;

  /**
   * The outer check skips locking once the snapshot exists; the inner check stops two threads that
   * both saw null from each running detect.
   */
  public static RootCheck getInstance() {
    if (instance == null) {
      synchronized (RootCheck.class) {
        if (instance == null) {
          instance = detect();
        }
      }
    }
    return instance;
  }

  public static RootCheck detect() {
    long startTime = System.currentTimeMillis();
    // is a root terminal available
    boolean hasRootUid = false;
    CommandResult idCommandResult = Shell.run(new String[]{"id"});
    String idOutput = idCommandResult.output;
    // A uid in the id output decides: "uid=0" means the shell itself runs as root.
    if (idOutput != null && idOutput.contains("uid=")) {
      hasRootUid = idOutput.contains("uid=0");
    } else {
      // id shows no uid (it doesn't work): fall back to checking that the shell echoes the marker
      // back
      CommandResult result = Shell.run(new String[]{"echo -BOC-"});
      String resultOutput = result.output;
      hasRootUid = resultOutput != null && resultOutput.contains("-BOC-");
    }
    // findRootApp may already have filled the SuCheck cache, so su detection runs once however
    // these two calls are ordered.
    RootApp rootApp = findRootApp();
    SuCheck suCheck = SuCheck.getInstance();
    boolean hasRootFlag = SystemFlags.hasRootFlag();
    long endTime = System.currentTimeMillis();

    return new RootCheck(rootApp, suCheck, hasRootUid, idOutput, hasRootFlag, startTime, endTime);
  }

  /**
   * Any entry other than the settings package matches when PackageManager knows it. The settings
   * entry is decided from the su version string instead, and an entry whose test fails falls
   * through to the next one.
   */
  public static RootApp findRootApp() {
    PackageManager pm = RootToolsApp.getContext().getPackageManager();
    RootApp[] rootApps = RootApp.values();
    // Ensures the su version test runs at most once, even if several RootApp entries share the
    // settings package name.
    boolean foundEmbededSuperuser = false;
    for (RootApp rootApp : rootApps) {
      String packageName = rootApp.packageName;
      if (packageName.equals("com.android.settings")) {
        if (!foundEmbededSuperuser) {
          SuCheck suCheck = SuCheck.getInstance();
          // Example: a version "X com.android.settings" yields EMBEDED_SUPERUSER; "X abc-su"
          // yields PRIVACY_GUARD on API 21 or later; any other second word moves on to the next
          // entry.
          if (!TextUtils.isEmpty(suCheck.version) && suCheck.version.contains(" ")) {
            try {
              // the second word of the su version names the package providing su
              String suPackage = suCheck.version.split(" ")[1];
              if (suPackage.equals(packageName)) {
                return RootApp.EMBEDED_SUPERUSER;
              } else if (suPackage.endsWith("-su") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return RootApp.PRIVACY_GUARD;
              }
            } catch (Exception ignored) {
            }
          }
          foundEmbededSuperuser = true;
        }
      } else {
        try {
          // A package that isn't installed throws NameNotFoundException, which is caught so the
          // loop goes on to the next entry.
          PackageInfo info = pm.getPackageInfo(packageName, 0);
          if (info != null) {
            return rootApp;
          }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
      }
    }
    return null;
  }

  private RootCheck(RootApp rootApp, SuCheck suCheck, boolean hasRootUid, String idOutput,
                    boolean hasRootFlag, long startTime, long endTime) {
    this.rootApp = rootApp;
    this.suCheck = suCheck;
    this.hasRootUid = hasRootUid;
    this.idOutput = idOutput;
    this.hasRootFlag = hasRootFlag;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Stores the enum ordinal, or -1 for null; this only round-trips if RootApp has the same
    // constant order on both sides.
    dest.writeInt(this.rootApp == null ? -1 : this.rootApp.ordinal());
    dest.writeParcelable(this.suCheck, 0);
    dest.writeByte(this.hasRootUid ? (byte) 1 : (byte) 0);
    dest.writeString(this.idOutput);
    dest.writeByte(this.hasRootFlag ? (byte) 1 : (byte) 0);
    dest.writeLong(this.startTime);
    dest.writeLong(this.endTime);
  }

  /**
   * Reads the fields back in exactly the order writeToParcel wrote them; booleans travel as one
   * byte, with nonzero meaning true.
   */
  RootCheck(Parcel in) {
    int tmpRootApp = in.readInt();
    this.rootApp = tmpRootApp == -1 ? null : RootApp.values()[tmpRootApp];
    this.suCheck = in.readParcelable(SuCheck.class.getClassLoader());
    this.hasRootUid = in.readByte() != 0;
    this.idOutput = in.readString();
    this.hasRootFlag = in.readByte() != 0;
    this.startTime = in.readLong();
    this.endTime = in.readLong();
  }
}
