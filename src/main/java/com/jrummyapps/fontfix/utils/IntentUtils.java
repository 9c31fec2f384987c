/*
 * Tells whether an intent is non-null, carries the LAUNCHER category and has the MAIN action.
 */
package com.jrummyapps.fontfix.utils;

import android.content.Intent;

public class IntentUtils {

    public static boolean isLauncherIntent(Intent intent) {
        return intent != null
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_MAIN);
    }

}
