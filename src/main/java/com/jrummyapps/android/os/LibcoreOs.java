/*
 * Reaches the hidden libcore Os instance through reflection and exposes lstat on it, returning
 * null when any reflective step fails.
 */
package com.jrummyapps.android.os;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Utility class to load libcore.Os
 */
public final class LibcoreOs
{
  // libcore.Os
  private static final Object os = loadLibcoreOs();

  public static Object lstat(String path)
  {
    // The method is looked up by name on each call; if os or the method is null, the resulting
    // exception is caught and null is returned.
    return invokeMethod(findMethod("lstat", String.class), path);
  }

  // libcore.io.Libcore.os
  private static Object loadLibcoreOs()
  {
    Object os = null;
    try {
      Class libcore = Class.forName("libcore.io.Libcore");
      Field field = libcore.getDeclaredField("os");
      if(!field.isAccessible()) {
        field.setAccessible(true);
      }
      // The field is static, so get takes a null receiver; any failure leaves os null.
      os = field.get(null);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
    return os;
  }

  private static Method findMethod(String methodName, Class<?>... parameterTypes)
  {
    try {
      return os.getClass().getMethod(methodName, parameterTypes);
    }
    catch(Exception e) {
      return null;
    }
  }

  private static Object invokeMethod(Method method, Object... args)
  {
    try {
      return method.invoke(os, args);
    }
    catch(Exception e) {
      return null;
    }
  }
}
