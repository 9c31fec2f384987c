/*
 * Static event hub: callers either build an event with EventBuilder and send it, or log a name and
 * bundle directly, and a private main logger fans each event out to every registered listener.
 * Listeners are kept in a set under a lock, and after each add a fresh array snapshot is published
 * through a volatile field, so dispatch reads it without locking.
 */
package com.jrummyapps.android.logging;

import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class EventLogger {

  public interface LogListener {
    void onEvent(String event, Bundle params);
  }

  public static class EventBuilder {
    private final String eventName;
    private final Bundle params = new Bundle();

    EventBuilder(String eventName) {
      this.eventName = eventName;
    }

    public EventBuilder putParam(String key, String value) {
      params.putString(key, value);
      return this;
    }

    public EventBuilder putParam(String key, int value) {
      params.putInt(key, value);
      return this;
    }

    /**
     * Stores the value's string form, so a null object is stored as "null". String and int
     * arguments resolve to the more specific overloads above instead.
     */
    public EventBuilder putParam(String key, Object value) {
      params.putString(key, String.valueOf(value));
      return this;
    }

    public EventBuilder put(String key, String value) {
      return putParam(key, value);
    }

    public EventBuilder put(String key, int value) {
      return putParam(key, value);
    }

    public EventBuilder put(String key, boolean value) {
      params.putBoolean(key, value);
      return this;
    }

    public EventBuilder putAttribute(String key, String value) {
      return putParam(key, value);
    }

    public void send() {
      EventLogger.logEvent(eventName, params);
    }

    public void log() {
      send();
    }
  }

  private static final LogListener[] EMPTY_LISTENERS = new LogListener[0];
  private static final Set<LogListener> listenerSet = new HashSet<>();
  /**
   * Each add replaces this with a new array rather than changing it in place, so a loop already
   * iterating the old array is unaffected and only later events see the new listener.
   */
  static volatile LogListener[] listeners = EMPTY_LISTENERS;

  private static final LogListener mainLogger = new LogListener() {
    @Override
    public void onEvent(String event, Bundle params) {
      for (LogListener logger : listeners) {
        logger.onEvent(event, params);
      }
    }
  };

  public static EventBuilder newEvent(String eventName) {
    return new EventBuilder(eventName);
  }

  public static void logSimpleEvent(String eventName) {
    mainLogger.onEvent(eventName, null);
  }

  public static void logEvent(String eventName, Bundle params) {
    mainLogger.onEvent(eventName, params);
  }

  public static void addListener(LogListener logger) {
    if (logger == null) {
      throw new NullPointerException("logger == null");
    }
    if (logger == mainLogger) {
      throw new IllegalArgumentException("Cannot add the main logger.");
    }

    synchronized (listenerSet) {
      listenerSet.add(logger);
      // A duplicate add leaves the set unchanged but still rebuilds the array. Dispatch order
      // follows the set's iteration order, which a HashSet does not define.
      listeners = listenerSet.toArray(new LogListener[listenerSet.size()]);
    }
  }
}
