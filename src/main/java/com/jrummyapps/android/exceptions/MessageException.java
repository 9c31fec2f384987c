package com.jrummyapps.android.exceptions;

/**
 * Exception carrying a message.
 */
public class MessageException extends Exception{

  /**
   * Keeps the given text as the detail message that getMessage() returns.
   */
  public MessageException(String message){
    super(message);
  }
}
