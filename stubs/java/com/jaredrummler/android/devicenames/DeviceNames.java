package com.jaredrummler.android.devicenames;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the device-names library. There is no names database here: a codename and model
 * are not known, so the fallback is answered, and this device's name is made from its
 * manufacturer and model.
 */
public class DeviceNames {

  /** The callback of a name request. */
  public interface Callback {
    void onResult(Result result, Exception error);
  }

  /** The answer of a name request. */
  public static class Result {

    private final String name;

    Result(String name) {
      this.name = name;
    }

    public String getName() {
      return name;
    }
  }

  /** The market name of a codename and model, else the fallback. */
  public static String getName(String codename, String model, String fallback) {
    return fallback;
  }

  /** This device's name. */
  public static String getName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String name = model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))
        ? model : manufacturer + " " + model;
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  public static DeviceNames with(Context context) {
    return new DeviceNames();
  }

  /** Requests this device's name and answers the callback. */
  public void request(Callback callback) {
    callback.onResult(new Result(getName()), null);
  }
}
