/*
 * Event with no data. Its type alone carries the meaning.
 */
package com.jrummyapps.fontfix.events;

public class PlaceholderResult {}
