/*
 * Builds a broadcast PendingIntent that carries a fixed app name and package name, and on receipt
 * logs an Answers custom event if that package is installed. buildPendingIntent and onReceive
 * agree only through the two extra keys, so changing one key breaks the lookup on the other side.
 */
package com.jrummyapps.fontfix.receivers;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class SnowAspenEventReceiver extends BroadcastReceiver {

    private static final String EXTRA_APP_NAME = "extraAppName";
    private static final String EXTRA_PACKAGE_NAME = "extraPackageName";

    public static PendingIntent buildPendingIntent(Context context) {
        Intent intent = new Intent(context, SnowAspenEventReceiver.class)
                .putExtra(EXTRA_APP_NAME, "Snowboard Party: Aspen")
                .putExtra(EXTRA_PACKAGE_NAME, "com.maplemedia.snowboardpartyaspen");

        // The request code is the package name's hash, and flags 0 return any existing
        // PendingIntent with the same request code and an equal intent, without updating its
        // extras.
        return PendingIntent.getBroadcast(
                context,
                "com.maplemedia.snowboardpartyaspen".hashCode(),
                intent,
                0
        );
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras has no package to look for.
        if (extras == null) {
            return;
        }

        String appName = intent.getStringExtra(EXTRA_APP_NAME);
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);

        PackageManager pm = context.getPackageManager();
        // Scans every installed package; a null package name never equals one, so nothing is
        // logged in that case.
        for (PackageInfo installedPackage : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (!installedPackage.packageName.equals(packageName)) {
                continue;
            }

            Answers.getInstance().logCustom(new CustomEvent("snow_aspen")
                    .putCustomAttribute(appName + " (" + packageName + ")", "installed")
            );
            // Stop after the first match, so at most one event is logged per broadcast.
            break;
        }
    }
}
