package com.jrummyapps.fontfix.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Handles the install check that the cross promotion schedules for an app it opened, and logs an
 * event when that app is installed.
 */
public class InstalledEventReceiver extends BroadcastReceiver {

    private static final String EXTRA_APP_NAME = "extraAppName";
    private static final String EXTRA_PACKAGE_NAME = "extraPackageName";

    public static PendingIntent createPendingIntent(Context context, String packageName, String appName) {
        Intent intent = new Intent(context, InstalledEventReceiver.class)
                .putExtra(EXTRA_APP_NAME, appName)
                .putExtra(EXTRA_PACKAGE_NAME, packageName);
        // One request code per package, so each promoted app keeps its own check.
        return PendingIntent.getBroadcast(context, packageName.hashCode(), intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras leave packageName null; equals(null) is false, so nothing is logged.
        String appName = intent.getStringExtra(EXTRA_APP_NAME);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        // When the package is not installed, no event is logged.
        for (PackageInfo installedPackage : context.getPackageManager().getInstalledPackages(0)) {
            if (installedPackage.packageName.equals(packageName)) {
                Answers.getInstance().logCustom(new CustomEvent("cross_promo")
                        .putCustomAttribute(appName + " (" + packageName + ")", "installed"));
                // Logs at most once per broadcast.
                break;
            }
        }
    }
}
