package com.jrummyapps.android.util;

import android.util.LruCache;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helper class for dealing with Java's Reflection on Android platform.
 */
public class Reflection {

  /** Cache of reflected methods and fields indexed by {@link #buildCacheKey} */
  private static final LruCache<String, AccessibleObject> reflectionCache = new LruCache<>(100);

  /**
   * Invoke a method with name {@code methodName} on object {@code object} with parameter types defined in
   * {@code classes} and the argument values in {@code args}. No type matching will be done so the types in
   * {@code classes} must match exactly: the method has to have the same exact parameter types.
   *
   * @param object The object to invoke the method on.
   * @param methodName The name of the method to invoke.
   * @param classes The parameter types.
   * @param args The arguments to the method.
   * @return The result of the method invoke or {@code null} if the method does not exist or it could not be invoked.
   */
  @SuppressWarnings("unchecked")
  public static <T> T invokeMethod(Object object, String methodName, Class[] classes, Object... args) {
    try {
      Method method = findMethod(object, methodName, classes);
      if (method != null) {
        // Reflective failures, including a missing method, bad arguments or an exception thrown
        // inside the target, are all swallowed and give null.
        return (T) method.invoke(object, args);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Invoke a method with name {@code methodName} on object {@code object} using the classes of the arguments as the
   * parameter types.
   *
   * @param object The object to invoke the method on.
   * @param methodName The name of the method to invoke.
   * @param args The arguments to the method.
   * @return The result of the method invoke or {@code null} if the method does not exist or it could not be invoked.
   */
  @SuppressWarnings("unchecked")
  public static <T> T invokeMethodByArgs(Object object, String methodName, Object... args) {
    Class[] classes = new Class[args == null ? 0 : args.length];
    for (int i = 0; i < classes.length; i++) {
      // A null argument has no class to look the method up by, so invokeMethod returns null.
      // Primitive arguments are boxed, so their classes are the wrapper types, such as Integer,
      // and those will not match int parameters.
      classes[i] = args[i] != null ? args[i].getClass() : null;
    }
    return invokeMethod(object, methodName, classes, args);
  }

  /**
   * Invokes a static method with name {@code methodName} on class denoted by {@code className}
   * using the classes of the arguments as the parameter types.
   *
   * @param className The name of the class.
   * @param methodName The name of the method to invoke.
   * @param args The arguments to the method.
   * @return The result of the method invoke or {@code null} if the method does not exist or it could not be invoked.
   */
  @SuppressWarnings("unchecked")
  public static <T> T invokeStaticMethod(String className, String methodName, Object... args) {
    try {
      // Passing the Class object makes findMethod search that class itself and not
      // java.lang.Class. Invoking a static method ignores the receiver.
      return invokeMethodByArgs(Class.forName(className), methodName, args);
    } catch (ClassNotFoundException e) {
      return null;
    }
  }

  /**
   * Get the value of a field from the given object.
   *
   * @param object The object.
   * @param fieldName The object's field.
   * @return The field's value from the object.
   */
  @SuppressWarnings("unchecked")
  public static <T> T getFieldValue(Object object, String fieldName) {
    Field field = findField(object, fieldName);
    if (field != null) {
      if (!field.isAccessible()) {
        field.setAccessible(true);
      }
      try {
        return (T) field.get(object);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * This method looks up and returns a (possibly inherited) method on an object.
   *
   * @param object The underlying object to be examined.
   * @param methodName The name of the method.
   * @param paramTypes The class types of each parameter.
   * @return The {@link Method} object representing the method. May be {@code null} if it could not be found.
   */
  public static Method findMethod(Object object, String methodName, Class<?>... paramTypes) {
    if (object == null) {
      return null;
    }
    Class clazz = object instanceof Class ? (Class) object : object.getClass();
    Method method = null;
    // The key is built from the concrete class, not from the class that declares the method, so an
    // inherited method gets one cache entry per subclass that looks it up.
    String key = buildCacheKey(object, methodName, paramTypes);
    method = getCachedMember(key);
    if (method == null) {
      // The search walks up through the superclasses because getDeclaredMethod only sees methods
      // declared on that exact class, including private ones.
      while (clazz != null) {
        try {
          method = clazz.getDeclaredMethod(methodName, paramTypes);
          if (method != null) {
            if (!method.isAccessible()) {
              method.setAccessible(true);
            }
            break;
          }
        } catch (NoSuchMethodException e) {
        }
        clazz = clazz.getSuperclass();
      }
      // Misses are not cached, since putCachedMember ignores null, so a method that does not exist
      // is searched for again on every call.
      putCachedMember(key, method);
    }
    return method;
  }


  /**
   * This method looks up and returns a field (including inherited) by reflection.
   *
   * @param object The underlying object to be examined.
   * @param fieldName The field name.
   * @return The {@link Field} object representing the field. May be {@code null} if the field could not be found.
   */
  public static Field findField(Object object, String fieldName) {
    if (object == null) {
      return null;
    }

    Class clazz = object instanceof Class ? (Class) object : object.getClass();
    Field field = null;

    // A null paramTypes leaves the parentheses off the key, so a field key such as "Foo#bar" never
    // collides with the key of a no-argument method, which is "Foo#bar()".
    String cacheKey = buildCacheKey(object, fieldName, (Class<?>[]) null);
    field = getCachedMember(cacheKey);
    if (field == null) {
      do {
        try {
          field = clazz.getDeclaredField(fieldName);
          if (field != null) {
            if (!field.isAccessible()) {
              field.setAccessible(true);
            }
          }
        } catch (NoSuchFieldException e) {
        }
        // The class only moves up when nothing was found, so the loop stops on the first class
        // that declares the field, and a subclass field hides a superclass field of the same name.
        if (field == null) clazz = clazz.getSuperclass();
      } while (field == null && clazz != null);
      putCachedMember(cacheKey, field);
    }
    return field;
  }

  /**
   * Callers cast the result to the type they expect, so a key that maps to a different member type
   * fails with a ClassCastException at the call site.
   */
  @SuppressWarnings("unchecked")
  private static <T extends AccessibleObject> T getCachedMember(String key) {
    synchronized (reflectionCache) {
      return (T) reflectionCache.get(key);
    }
  }

  private static void putCachedMember(String key, AccessibleObject value) {
    if (value != null) {
      synchronized (reflectionCache) {
        reflectionCache.put(key, value);
      }
    }
  }

  private static String buildCacheKey(Object obj, String methodName, Class<?>... paramTypes) {
    Class clazz = obj instanceof Class ? (Class) obj : obj.getClass();
    // Example of a key: "java.lang.String#indexOf(int, int)".
    StringBuilder sb = new StringBuilder(clazz.getName()).append('#').append(methodName);
    if (paramTypes != null) {
      sb.append('(');
      for (int i = 0, size = paramTypes.length; i < size; i++) {
        sb.append(paramTypes[i].getName());
        if (i < size - 1) {
          sb.append(", ");
        }
      }
      sb.append(')');
    }
    return sb.toString();
  }
}
