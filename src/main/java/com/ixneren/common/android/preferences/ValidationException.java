package com.ixneren.common.android.preferences;

/**
 * Thrown when a stored value was not written by the Obfuscator that reads it, or was altered.
 */
public class ValidationException extends Exception {

  public ValidationException(String message) {
    super(message);
  }
}
