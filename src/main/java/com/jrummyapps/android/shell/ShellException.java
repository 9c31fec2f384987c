package com.jrummyapps.android.shell;

/**
 * Thrown when a shell cannot be opened.
 */
public class ShellException extends Exception {

  /**
   * Shell.get builds the message with the shell's command in it.
   */
  public ShellException(String message) {
    super(message);
  }
}
