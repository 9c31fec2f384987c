/*
 * Gathers one snapshot of root status: the output of "id" in a root shell, the installed superuser
 * app, the shared su-binary check, whether the root shell reports root, and an access level. The
 * level comes from a system property, or from the other results when that property gives back its
 * default. The timestamps bracket the detection run. The result can be sent through a Parcel and
 * rebuilt field by field in the same order.
 */
package com.jrummyapps.android.roottools.checks;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.shell.ShellHolder;
import com.jrummyapps.android.os.SystemProperties;

/**
 * The results of the root checks.
 */
public class RootCheck implements Parcelable {

    /**
     * The root access level.
     */
    public final int rootAccessLevel;
    public final RootApp rootApp;
    public final SuCheck suCheck;
    public final boolean uidZero;
    public final boolean hasSystemRoot;
    public final String idOutput;
    public final long startTime, endTime;

    /**
     * Get the singleton instance of this class, guarantees only one RootCheck object is created.
     */
    public static RootCheck getInstance() {
        // The first call triggers holder class initialization, which runs detect() once; later
        // calls return that same object.
        return RootCheckHolder.INSTANCE;
    }

    private static final class RootCheckHolder {
        static final RootCheck INSTANCE = detect();
    }

    /**
     * Run the various root checks.
     *
     * @return {@link RootCheck}
     */
    public static RootCheck detect() {
        long startTime = System.currentTimeMillis();
        // The "uid=0" check is a plain substring test on whatever "id" printed through the root
        // shell.
        String idOutput = ShellHolder.rootShell.run("id").getStdout();
        boolean uidZero = idOutput.contains("uid=0");
        RootApp rootApp = findRootApp();
        SuCheck suCheck = SuCheck.getInstance();
        boolean hasSystemRoot = ShellHolder.rootShell.isRooted();

        // A result of 1000 is the default returned when the property is missing, so the level is
        // derived instead. With the property unset and "uid=0(root)" in the id output, the level
        // is 3. If uid zero is absent but su is usable, it is 4. Otherwise it is 0. Any other
        // property value is kept as read.
        int rootAccessLevel = getRootAccessLevel();
        if (rootAccessLevel == 1000) {
            if (uidZero) {
                rootAccessLevel = 3;
            } else if (suCheck.usable) {
                rootAccessLevel = 4;
            } else {
                rootAccessLevel = 0;
            }
        }

        long endTime = System.currentTimeMillis();
        return new RootCheck(rootAccessLevel, rootApp, suCheck, uidZero, hasSystemRoot, idOutput, startTime, endTime);
    }

    public static int getRootAccessLevel() {
        return SystemProperties.getIntProperty("persist.sys.root_access", 1000);
    }

    /**
     * Returns the first enum entry, in declaration order, that matches the device, or null if none
     * does. Only each entry's packageName is queried.
     */
    public static RootApp findRootApp() {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        RootApp rootApp = null;
        boolean foundSettings = false;
        for (RootApp app : RootApp.values()) {
            String packageName = app.packageName;
            // Two entries share the settings package, so only the first one reached is evaluated.
            // It is then relabelled from the su version text, and the second is always skipped.
            if (packageName.equals("com.android.settings")) {
                if (!foundSettings) {
                    foundSettings = true;
                    SuCheck suCheck = SuCheck.getInstance();
                    if (!TextUtils.isEmpty(suCheck.versionOutput) && suCheck.versionOutput.contains(" ")) {
                        try {
                            // The second space-separated word of the version text decides the app.
                            // "16 com.android.settings" gives EMBEDED_SUPERUSER. A word ending in
                            // "-su" on Lollipop or later gives PRIVACY_GUARD. Text like "16 "
                            // splits to one element, so indexing throws and the entry is skipped.
                            String su = suCheck.versionOutput.split(" ")[1];
                            if (su.equals(packageName)) {
                                app = RootApp.EMBEDED_SUPERUSER;
                            } else if (su.endsWith("-su") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                app = RootApp.PRIVACY_GUARD;
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            } else {
                try {
                    // A package that is not installed throws NameNotFoundException, which skips
                    // the entry just like a null result.
                    if (pm.getPackageInfo(packageName, 0) == null) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
            }
            // Reached only by a matching entry, since every non-matching path continues the loop.
            rootApp = app;
            break;
        }
        return rootApp;
    }

    public RootCheck(int rootAccessLevel, RootApp rootApp, SuCheck suCheck, boolean uidZero, boolean hasSystemRoot, String idOutput, long startTime, long endTime) {
        this.rootAccessLevel = rootAccessLevel;
        this.rootApp = rootApp;
        this.suCheck = suCheck;
        this.uidZero = uidZero;
        this.hasSystemRoot = hasSystemRoot;
        this.idOutput = idOutput;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    protected RootCheck(Parcel in) {
        rootAccessLevel = in.readInt();
        int tmpRootApp = in.readInt();
        // The app travels as its ordinal, with -1 standing for null, so the enum order must match
        // on both sides of the Parcel.
        rootApp = tmpRootApp == -1 ? null : RootApp.values()[tmpRootApp];
        suCheck = in.readParcelable(SuCheck.class.getClassLoader());
        uidZero = in.readByte() != 0;
        hasSystemRoot = in.readByte() != 0;
        idOutput = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in exactly the order the Parcel constructor reads them; changing one
        // side without the other corrupts every later field.
        dest.writeInt(rootAccessLevel);
        dest.writeInt(rootApp == null ? -1 : rootApp.ordinal());
        dest.writeParcelable(suCheck, flags);
        dest.writeByte(uidZero ? (byte) 0x01 : (byte) 0x00);
        dest.writeByte(hasSystemRoot ? (byte) 0x01 : (byte) 0x00);
        dest.writeString(idOutput);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    public static final Parcelable.Creator<RootCheck> CREATOR = new Parcelable.Creator<RootCheck>() {

        @Override
        public RootCheck createFromParcel(Parcel source) {
            return new RootCheck(source);
        }

        @Override
        public RootCheck[] newArray(int size) {
            return new RootCheck[size];
        }
    };

    public enum RootApp {
        SUPERSU("SuperSU", "eu.chainfire.supersu", "eu.chainfire.supersu.pro"),
        KINGROOT("KingRoot", "com.kingroot.kinguser"),
        KINGO_SUPERUSER("Kingo SuperUser", "com.kingouser.com"),
        SUPERUSER("Superuser", "com.koushikdutta.superuser"),
        PRIVACY_GUARD("Privacy Guard", "com.android.settings"),
        EMBEDED_SUPERUSER("Superuser", "com.android.settings"),
        THIRDPARTY_SUPERUSER("Superuser", "com.thirdparty.superuser"),
        CHAINS_DD_SUPERUSER("Superuser", "com.noshufou.android.su", "com.noshufou.android.su.elite"),
        SUPERUSER_X("superuser X [L]", "com.bitcubate.android.su.installer");

        public final String displayName, packageName, altPackageName;

        RootApp(String displayName, String packageName) {
            this(displayName, packageName, null);
        }

        RootApp(String displayName, String packageName, String altPackageName) {
            this.displayName = displayName;
            this.packageName = packageName;
            this.altPackageName = altPackageName;
        }
    }
}
