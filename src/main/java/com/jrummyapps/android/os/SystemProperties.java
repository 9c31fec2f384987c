/*
 * Calls the getters of the hidden android.os.SystemProperties class by reflection, turning any
 * failure into a fallback value.
 */
package com.jrummyapps.android.os;

/**
 * Reflective access to the hidden android.os.SystemProperties class.
 */
public class SystemProperties
{
  /**
   * Loaded once; it stays null when the class is absent, so every getter then lands in its catch
   * branch.
   */
  private static final Class systemPropertiesClass = loadSystemPropertiesClass();

  public static String getProperty(String key)
  {
    try {
      // Returns null on failure, unlike the other getters, which fall back to the caller's
      // default.
      return (String) systemPropertiesClass.getMethod("get", String.class).invoke(null, key);
    }
    catch(Exception ignored) {
      return null;
    }
  }

  public static String getPropertyOrDefault(String key, String def)
  {
    try {
      return (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(null, key, def);
    }
    catch(Exception ignored) {
      return def;
    }
  }

  public static int getIntProperty(String key, int def)
  {
    try {
      Integer result = (Integer) systemPropertiesClass.getMethod("getInt", String.class, int.class).invoke(null, key, def);
      // invoke boxes the int result; a null result still yields def.
      return result != null ? result : def;
    }
    catch(Exception ignored) {
      return def;
    }
  }

  private static Class loadSystemPropertiesClass()
  {
    try {
      return Class.forName("android.os.SystemProperties");
    }
    catch(ClassNotFoundException ignored) {
      return null;
    }
  }
}
