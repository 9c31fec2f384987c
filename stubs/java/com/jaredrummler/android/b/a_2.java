package com.jaredrummler.android.b;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the device-names library (its DeviceName class, under the obfuscated name that its
 * one caller uses). There is no names database here: a codename and model are not known, so the
 * fallback is answered, and this device's name is made from its manufacturer and model.
 */
public class a_2 {

  /** The callback of a name request. */
  public interface a_3 {
    void a(b_2 info, Exception error);
  }

  /** The answer of a name request. */
  public static class b_2 {

    private final String name;

    b_2(String name) {
      this.name = name;
    }

    public String a() {
      return name;
    }
  }

  /** The market name of a codename and model, else the fallback. */
  public static String a(String codename, String model, String fallback) {
    return fallback;
  }

  /** This device's name. */
  public static String a() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    String name = model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH))
        ? model : manufacturer + " " + model;
    return name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
  }

  public static a_2 a(Context context) {
    return new a_2();
  }

  /** Requests this device's name and answers the callback. */
  public void a(a_3 callback) {
    callback.a(new b_2(a()), null);
  }
}
