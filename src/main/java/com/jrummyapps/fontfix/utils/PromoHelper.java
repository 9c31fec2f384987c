/*
 * Decides on which app launch each promo shows, using remote config values and launch counters in
 * default SharedPreferences. The update sale counter resets to 1 whenever the remote start or end
 * time changes and grows only through incrementLaunchCount. The sale shows when that count is in
 * the remote trigger list and now lies strictly inside the window. Each of the three other checks
 * bumps its own counter on every call while its promo is active and clears it when inactive,
 * returning true when the new count appears in the remote frequency list.
 */
package com.jrummyapps.fontfix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PromoHelper {

    /**
     * Linear search; an empty array always gives false.
     */
    private static boolean containsValue(int[] array, int toFind) {
        for (int element : array) {
            if (element == toFind) return true;
        }
        return false;
    }

    public static boolean isUpdateSaleActive(Context context) {
        // Premium users never see the sale, and their counters are left untouched.
        if (FontBaseActivity.isPremium()) return false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        long previousDialogStartTime = sharedPreferences.getLong("update_sale_start_time", 0);
        long previousDialogEndTime = sharedPreferences.getLong("update_sale_end_time", 0);

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        long dialogStartTime = mFirebaseRemoteConfig.getLong("update_dialog_start_in_unix");
        long dialogEndTime = mFirebaseRemoteConfig.getLong("update_dialog_end_in_unix");

        // A changed window counts as a new sale: stored 0/0 against remote 1000/2000 resets the
        // count to 1 and saves the new bounds, so the sale can show on this call.
        if (previousDialogStartTime != dialogStartTime ||
                previousDialogEndTime != dialogEndTime) {
            sharedPreferences.edit().putInt("update_sale_launch_count", 1).apply();

            sharedPreferences.edit().putLong("update_sale_start_time", dialogStartTime).apply();
            sharedPreferences.edit().putLong("update_sale_end_time", dialogEndTime).apply();
            EventLogger.logEvent("CustomDialogHelper", "Is new SALE! start time = " + dialogStartTime + " ent time = " + dialogEndTime);
        }

        // Defaults to 1 when absent, unlike the 0 used in incrementLaunchCount.
        int currentLaunchCount = sharedPreferences.getInt("update_sale_launch_count", 1);
        EventLogger.logEvent("CustomDialogHelper", "App launch count is " + sharedPreferences.getInt("update_sale_launch_count", 0));

        // Stays empty if the config read throws before allocation; if parsing fails mid-way,
        // earlier entries keep their values and the rest stay 0, so "3, 5" gives [3, 0] because "
        // 5" does not parse.
        int[] launchTriggerCounts = new int[0];
        try {
            String trigger = mFirebaseRemoteConfig.getString("update_dialog_triggers");
            EventLogger.logEvent("CustomDialogHelper", "Trigger values is " + trigger);
            String[] triggers = trigger.split(",");
            launchTriggerCounts = new int[triggers.length];
            for (int i = 0; i < triggers.length; i++) {
                launchTriggerCounts[i] = Integer.parseInt(triggers[i]);
            }
        }catch (Exception ignored){}

        // Seconds, to match the remote Unix-second bounds; both bounds are exclusive.
        long currentTimeInUnix = System.currentTimeMillis() / 1000L;
        EventLogger.logEvent("CustomDialogHelper", "Current time in UNIX  " + currentTimeInUnix);
        EventLogger.logEvent("CustomDialogHelper", "Start time = " + dialogStartTime + " ent time = " +dialogEndTime);
        // Example: triggers "1,3", stored count 3, and now between start and end give true; count
        // 2 gives false.
        return containsValue(launchTriggerCounts, currentLaunchCount)
                &&  currentTimeInUnix > dialogStartTime && currentTimeInUnix < dialogEndTime;
    }

    public static void incrementLaunchCount(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key starts at 0, so the first increment stores 1.
        int currentCount = sharedPreferences.getInt("update_sale_launch_count", 0);
        sharedPreferences.edit().putInt("update_sale_launch_count", currentCount + 1).apply();
        EventLogger.logEvent("CustomDialogHelper", "App Launched Increased. Now is " + sharedPreferences.getInt("update_sale_launch_count", 0));
    }

    public static boolean shouldShowAspenPromo(Context context) {
        boolean shouldShow = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // The counter counts calls made while the promo is active, not launches in general.
        int currentCount = sharedPreferences.getInt("update_aspen_launch_count", 0);
        currentCount++;

        // Example: stored 2, active, frequency "3,6": 3 is saved and the loop returns true.
        if (mFirebaseRemoteConfig.getBoolean("snow_aspen_active")) {
            sharedPreferences.edit().putInt("update_aspen_launch_count", currentCount).apply();

            String launchCounts = mFirebaseRemoteConfig.getString("snow_aspen_frequency");
            try {
                String[] launches = launchCounts.split(",");
                for (int i = 0; i < launches.length; i++) {
                    int launch = Integer.parseInt(launches[i]);
                    // Returns on the first match; an entry that fails to parse ends the scan, so
                    // later entries are never checked.
                    if (launch == currentCount) return true;
                }
            } catch (Exception ignored) {}
        } else {
            // Removing the key makes counting restart from 1 the next time the promo is active.
            sharedPreferences.edit().remove("update_aspen_launch_count").apply();
        }

        return shouldShow;
    }

    /**
     * Same scheme under the exclusive_fonts keys; owners of the pack skip it, and their counter is
     * not touched.
     */
    public static boolean shouldShowExclusiveFontsPromo(Context context) {
        boolean shouldShow = false;

        if (!FontBaseActivity.isExclusivePackOwned()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            int currentCount = sharedPreferences.getInt("exclusive_fonts_launch_count", 0);
            currentCount = currentCount + 1;

            if (mFirebaseRemoteConfig.getBoolean("exclusive_fonts_active")) {
                sharedPreferences.edit().putInt("exclusive_fonts_launch_count", currentCount).apply();

                String launchCounts = mFirebaseRemoteConfig.getString("exclusive_fonts_frequency");
                try {
                    String[] launches = launchCounts.split(",");
                    for (int i = 0; i < launches.length; i++) {
                        int launch = Integer.parseInt(launches[i]);
                        if (launch == currentCount) return true;
                    }
                } catch (Exception ignored) {
                }
            } else {
                sharedPreferences.edit().remove("exclusive_fonts_launch_count").apply();
            }
        }

        return shouldShow;
    }

    /**
     * Same scheme under the exclusive_fonts_sale keys, also skipped for pack owners.
     */
    public static boolean shouldShowExclusiveFontsSalePromo(Context context) {
        boolean shouldShow = false;

        if (!FontBaseActivity.isExclusivePackOwned()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            int currentCount = sharedPreferences.getInt("exclusive_fonts_sale_launch_count", 0);
            currentCount = currentCount + 1;

            if (mFirebaseRemoteConfig.getBoolean("exclusive_fonts_sale_active")) {
                sharedPreferences.edit().putInt("exclusive_fonts_sale_launch_count", currentCount).apply();

                String launchCounts = mFirebaseRemoteConfig.getString("exclusive_fonts_sale_frequency");
                try {
                    String[] launches = launchCounts.split(",");
                    for (int i = 0; i < launches.length; i++) {
                        int launch = Integer.parseInt(launches[i]);
                        if (launch == currentCount) return true;
                    }
                } catch (Exception ignored) {
                }
            } else {
                sharedPreferences.edit().remove("exclusive_fonts_sale_launch_count").apply();
            }
        }

        return shouldShow;
    }

}
