/*
 * Lazily created singleton that caches a readable device name, plus a static Samsung check.
 * getDeviceName first looks up the codename and model directly; if that yields null, it caches a
 * fallback name and starts an asynchronous lookup whose callback can later overwrite the cached
 * value.
 */
package com.jrummyapps.fontfix.utils;

import android.os.Build;

import com.jrummyapps.android.app.AppContextHolder;

public class DeviceInfo {

    private static volatile DeviceInfo instance;

    private String deviceName;

    /**
     * Double-checked locking; the volatile field makes a thread that skips the lock see a fully
     * built instance.
     */
    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }
    public static boolean isSamsung() {
        // Compared ignoring case, so "Samsung" and "SAMSUNG" both match.
        return android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    public String getDeviceName() {
        if (deviceName == null) {
            deviceName = com.jaredrummler.android.devicenames.DeviceNames.getName(Build.DEVICE, Build.MODEL, null);
            if (deviceName == null) {
                // This fallback is returned at once, so the first call can return it while a later
                // call returns the name from the request.
                deviceName = com.jaredrummler.android.devicenames.DeviceNames.getName();
                com.jaredrummler.android.devicenames.DeviceNames.with(AppContextHolder.getContext())
                        .request(new com.jaredrummler.android.devicenames.DeviceNames.Callback() {
                            @Override
                            public void onResult(com.jaredrummler.android.devicenames.DeviceNames.Result result, Exception exception) {
                                // On an error or empty result the fallback name stays cached.
                                if (exception == null && result != null) {
                                    deviceName = result.getName();
                                }
                            }
                        });
            }
        }
        return deviceName;
    }

}
