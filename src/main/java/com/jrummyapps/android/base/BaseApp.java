/*
 * Starts crash reporting and analytics when the app launches, tags reports with the beta flag,
 * counts launches, and serves resources through a lazily created ResourcesWrapper whose shared
 * cache is cleared under memory pressure. getResources builds the wrapper only once
 * isResourcesWrapperEnabled returns true, and returns the default resources until then.
 */
package com.jrummyapps.android.base;

import android.content.res.Resources;

public class BaseApp extends com.jrummyapps.android.app.App {

    /**
     * @return {@code true} if this is a beta build
     */
    public static boolean isBetaBuild() {
        return com.jrummyapps.android.config.AppConfig.getInstance().isBetaBuild();
    }

    private com.jrummyapps.android.res.ResourcesWrapper resourcesWrapper;

    @Override
    public void onCreate() {
        super.onCreate();
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.answers.Answers());
        // Runs after Fabric.with so that Crashlytics is already set up when the beta flag is
        // attached to crash reports.
        com.crashlytics.android.Crashlytics.setBool("IS_BETA_BUILD", isBetaBuild());
        com.jrummyapps.android.prefs.Prefs.getInstance().increment("pref_num_times_launched_app");
    }

    @Override
    public Resources getResources() {
        if (resourcesWrapper == null) {
            // Fall back to the default resources until the wrapper can be created
            if (!isResourcesWrapperEnabled()) {
                return super.getResources();
            }
            resourcesWrapper = new com.jrummyapps.android.res.ResourcesWrapper(getOriginalResources());
        }
        return resourcesWrapper;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Four running and complete trim levels clear the wrapper cache; any other level does
        // nothing beyond the superclass handling.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
                com.jrummyapps.android.res.ResourcesWrapper.clearCache();
                break;
            case TRIM_MEMORY_RUNNING_LOW:
                com.jrummyapps.android.res.ResourcesWrapper.clearCache();
                break;
            case TRIM_MEMORY_RUNNING_CRITICAL:
                com.jrummyapps.android.res.ResourcesWrapper.clearCache();
                break;
            case TRIM_MEMORY_COMPLETE:
                com.jrummyapps.android.res.ResourcesWrapper.clearCache();
                break;
        }
    }
}
