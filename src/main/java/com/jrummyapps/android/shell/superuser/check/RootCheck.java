package com.jrummyapps.android.shell.superuser.check;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContext;
import com.jrummyapps.android.os.SystemProperties;
import com.jrummyapps.android.shell.CommandResult;
import com.jrummyapps.android.shell.Shell;
import com.jrummyapps.android.shell.superuser.apps.SuperuserApp;
import com.jrummyapps.android.shell.system.SystemFlag;

/**
 * Class for the detection of rooted android devices
 */
public class RootCheck implements Parcelable {

  /**
   * Singleton instance of {@link RootCheck}
   */
  private static volatile RootCheck instance = null;

  /**
   * The root level, one of {@link RootLevel}
   */
  public final @RootLevel int rootLevel;

  /**
   * The superuser app installed on the device
   */
  public final SuperuserApp superuserApp;

  /**
   * The result of the {@code su} test
   */
  public final SuCheck suCheck;

  /**
   * Whether the shell runs as root
   */
  public final boolean isRootShell;

  /**
   * The output of running the {@code id} command
   */
  public final String idOutput;

  /**
   * The result of {@link SystemFlag#isSet()}
   */
  public final boolean flagFromSystem;

  /**
   * The epoch time in milleseconds when {@link RootCheck} was started
   */
  public final long startTime;

  /**
   * The epoch time in milleseconds when {@link RootCheck} was finished
   */
  public final long endTime;

  /**
   * Get the singleton instance of {@link RootCheck}
   */
  public static RootCheck getInstance() {
    // Double-checked locking on a volatile field. load() runs shell commands only once, and every
    // later call returns that first result even if root state changes afterwards.
    if (instance == null) {
      synchronized (RootCheck.class) {
        if (instance == null) {
          instance = load();
        }
      }
    }

    return instance;
  }

  /**
   * Load the current {@link RootCheck} status of the device
   */
  public static RootCheck load() {
    long startTime = System.currentTimeMillis();

    boolean isRootShell;
    // If id reports a uid, it decides: the shell is root only with uid=0.
    String idOutput = Shell.run(new String[]{"id"}).output;
    if (idOutput != null && idOutput.contains("uid=")) {
      isRootShell = idOutput.contains("uid=0");
    } else {
      // Fallback when the id output is null or shows no uid, as where id doesn't work. The shell
      // counts as root only if the echoed marker text comes back in the output.
      CommandResult echoResult = Shell.run(new String[]{"echo -BOC-"});
      isRootShell = echoResult.output != null && echoResult.output.contains("-BOC-");
    }

    SuperuserApp superuserApp = findSuperuserApp();
    SuCheck suCheck = SuCheck.getInstance();
    boolean flagFromSystem = SystemFlag.isSet();

    // A root shell takes priority over the su checks. Otherwise su must be both found and
    // executable before the root_access setting is consulted.
    int rootLevels;
    if (isRootShell) {
      rootLevels = RootLevel.ROOTED;
    } else if (suCheck.suFound && suCheck.isExecutable) {
      // Only 0, 1 and 2 restrict access. Setting 3, the default 1000 (property unset) and any
      // other value all give ROOT_AVAILABLE.
      switch (RootCheck.getRootAccessSetting()) {
        case 0:
          rootLevels = RootLevel.ROOT_ACCESS_DISABLED;
          break;
        case 1:
          rootLevels = RootLevel.ROOT_ACCESS_APPS_ONLY;
          break;
        case 2:
          rootLevels = RootLevel.ROOT_ACCESS_ADB_ONLY;
          break;
        case 3:
          rootLevels = RootLevel.ROOT_AVAILABLE;
          break;
        case 1000:
          rootLevels = RootLevel.ROOT_AVAILABLE;
          break;
        default:
          rootLevels = RootLevel.ROOT_AVAILABLE;
          break;
      }
    } else {
      rootLevels = RootLevel.NOT_ROOTED;
    }

    // Taken after every check, so endTime - startTime covers the shell runs, the su lookup and the
    // app search.
    long endTime = System.currentTimeMillis();

    return new RootCheck(rootLevels, superuserApp, suCheck, isRootShell, idOutput, flagFromSystem,
        startTime, endTime);
  }

  /**
   * Finds the installed superuser app
   */
  public static SuperuserApp findSuperuserApp() {
    // Ensures the settings entry is handled at most once, even if several enum values share that
    // package name.
    boolean settingsFound = false;
    PackageManager pm = AppContext.getContext().getPackageManager();
    for (SuperuserApp app : SuperuserApp.values()) {
      String packageName = app.packageName;
      if (packageName.equals("com.android.settings")) {
        if (settingsFound) continue; // flag to make sure we don't check on com.android.settings twice
        settingsFound = true;
        SuCheck suCheck = SuCheck.getInstance();
        // The settings package is never looked up through PackageManager. The su version decides
        // instead, and it needs a space so a second word can exist.
        if (!TextUtils.isEmpty(suCheck.suVersion) && suCheck.suVersion.contains(" ")) {
          try {
            // the second word of the su version names the package that provides su
            String suPackage = suCheck.suVersion.split(" ")[1];
            // For example, a version of "16 com.android.settings" gives EMBEDED_SUPERUSER. A
            // second word ending in "-su" on Lollipop or later gives PRIVACY_GUARD. Anything else
            // falls through to the remaining apps.
            if (suPackage.equals(packageName)) {
              return SuperuserApp.EMBEDED_SUPERUSER;
            } else if (suPackage.endsWith("-su") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              return SuperuserApp.PRIVACY_GUARD;
            }
          } catch (Exception ignored) {
          }
        }
      } else {
        try {
          // The first installed package in enum order wins. Packages that are not installed are
          // skipped.
          if (pm.getPackageInfo(packageName, 0) != null) return app;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
      }
    }

    // Null when no listed app matched. writeToParcel stores this as -1.
    return null;
  }

  /**
   * Gets the value of the {@code persist.sys.root_access} setting on the device
   *
   * @return the {@code root_access} value, with 1000 as the default
   */
  public static int getRootAccessSetting() {
    // 1000 is returned when the property is absent, and load() maps it to ROOT_AVAILABLE.
    return SystemProperties.getInt("persist.sys.root_access", 1000);
  }

  private RootCheck(@RootLevel int rootLevel, SuperuserApp superuserApp, SuCheck suCheck,
                    boolean isRootShell, String idOutput, boolean flagFromSystem,
                    long startTime, long endTime) {
    this.rootLevel = rootLevel;
    this.superuserApp = superuserApp;
    this.suCheck = suCheck;
    this.isRootShell = isRootShell;
    this.idOutput = idOutput;
    this.flagFromSystem = flagFromSystem;
    this.startTime = startTime;
    this.endTime = endTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order here must match the read order in RootCheck(Parcel) exactly.
    dest.writeInt(this.rootLevel);
    // The app is stored as its enum ordinal and restored through values(). Reordering SuperuserApp
    // changes which app an ordinal refers to.
    dest.writeInt(this.superuserApp == null ? -1 : this.superuserApp.ordinal());
    dest.writeParcelable(this.suCheck, 0);
    dest.writeByte(this.isRootShell ? (byte) 1 : (byte) 0);
    dest.writeString(this.idOutput);
    dest.writeByte(this.flagFromSystem ? (byte) 1 : (byte) 0);
    dest.writeLong(this.startTime);
    dest.writeLong(this.endTime);
  }

  RootCheck(Parcel in) {
    this.rootLevel = in.readInt();
    int tmpSuperuserApp = in.readInt();
    // -1 restores the null written for "no superuser app".
    this.superuserApp = tmpSuperuserApp == -1 ? null : SuperuserApp.values()[tmpSuperuserApp];
    this.suCheck = in.readParcelable(SuCheck.class.getClassLoader());
    this.isRootShell = in.readByte() != 0;
    this.idOutput = in.readString();
    this.flagFromSystem = in.readByte() != 0;
    this.startTime = in.readLong();
    this.endTime = in.readLong();
  }

  public static final Parcelable.Creator<RootCheck> CREATOR = new Parcelable.Creator<RootCheck>() {
    public RootCheck createFromParcel(Parcel source) {
      return new RootCheck(source);
    }

    public RootCheck[] newArray(int size) {
      return new RootCheck[size];
    }
  };
}
