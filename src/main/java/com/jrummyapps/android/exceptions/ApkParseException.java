/*
 * A checked exception that carries only a message, with no cause.
 */
package com.jrummyapps.android.exceptions;

public class ApkParseException extends Exception {

  public ApkParseException(String message) {
    super(message);
  }
}
