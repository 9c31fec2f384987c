/*
 * Reacts to package broadcasts only for packages whose name starts with the FlipFont prefix. On an
 * add or replace it posts a NameResult on the default EventBus and, when the device offers a font
 * settings intent, shows a notification with the package's label and icon that opens that screen
 * when tapped. On a full removal it posts a StatusEvent instead. Packages outside the prefix, and
 * any other action, are ignored.
 */
package com.jrummyapps.fontfix.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.jaredrummler.android.appicons.AppIconLoader;
import com.valdaza.font.installer.R;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.fontfix.events.NameResult;
import com.jrummyapps.fontfix.events.StatusEvent;
import com.jrummyapps.fontfix.utils.FontSettingsHelper;

import org.greenrobot.eventbus.EventBus;

public class FlipFontPackageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI is "package:<name>", so the scheme-specific part is the bare package name.
        // MY_PACKAGE_REPLACED has none: it tells of this app, not of a FlipFont package.
        if (intent.getData() == null) return;
        String packageName = intent.getData().getEncodedSchemeSpecificPart();

        // Switching on a String needs a non-null action; a null action throws NullPointerException
        // here.
        switch (intent.getAction()) {
            case "android.intent.action.MY_PACKAGE_REPLACED":
            case "android.intent.action.PACKAGE_ADDED":
                // The prefix test keeps ordinary app installs from reaching the bus or the
                // notification.
                if (packageName.startsWith("com.monotype.android.font.")) {
                    // Posted before the support check, so listeners learn of the install even when
                    // no notification is shown.
                    EventBus.getDefault().post(new NameResult(packageName));

                    try {
                        Intent flipFontIntent = FontSettingsHelper.getFontSettingsIntent(context);
                        // A null intent means there is no font settings screen to open, so no
                        // notification is built.
                        if (flipFontIntent == null) {
                            Log.i("PackageReceiver", "FlipFont is not supported, null intent");
                            return;
                        }

                        Log.i("PackageReceiver", "Notified user of newly installed FlipFont " + packageName);
                        PackageManager pm = context.getPackageManager();
                        // Throws NameNotFoundException if the package is gone by now; the catch
                        // below swallows it and nothing is shown.
                        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
                        String appName = packageInfo.applicationInfo.loadLabel(pm).toString();
                        Bitmap appIcon = AppIconLoader.with(context).load(packageInfo.applicationInfo);
                        EventLogger.newEvent("FlipFont Notification")
                                .putAttribute("app_name", appName)
                                .log();

                        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0,
                        // so the tap opens the intent built for this broadcast.
                        PendingIntent pendingIntent = PendingIntent.getActivity(
                                context, 0, flipFontIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                        Uri defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                        // DEFAULT_ALL turns on every default (sound, vibration, lights); the
                        // explicit sound set afterwards still applies.
                        final Notification notification = new NotificationCompat.Builder(context)
                                .setContentTitle(appName)
                                .setContentText(context.getString(R.string.click_to_apply_the_font))
                                .setSmallIcon(R.drawable.ic_status_bar_icon)
                                .setLargeIcon(appIcon)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setSound(defaultRingtone)
                                .build();

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The fixed id 167 makes a later font install replace this notification
                        // instead of adding a second one.
                        notificationManager.notify(167, notification);
                    } catch (PackageManager.NameNotFoundException ignored) {
                    }

                }
                break;
            case "android.intent.action.PACKAGE_FULLY_REMOVED":
                if (packageName.startsWith("com.monotype.android.font.")) {
                    // Sent only on full removal, not on the removal half of an update.
                    EventBus.getDefault().post(new StatusEvent(packageName));
                }
        }
    }

}
