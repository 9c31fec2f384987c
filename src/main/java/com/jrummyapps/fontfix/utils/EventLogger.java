/*
 * Accepts an event name and a parameter string and discards both.
 */
package com.jrummyapps.fontfix.utils;

public class EventLogger {

    public static void logEvent(String action, String keyValueMap) {
        // no-op
    }
}
