/*
 * Event that carries one status message string.
 */
package com.jrummyapps.fontfix.events;

public class StatusEvent {

  public final String message;

  public StatusEvent(String message) {
    this.message = message;
  }
}
