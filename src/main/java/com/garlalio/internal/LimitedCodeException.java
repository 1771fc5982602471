package com.garlalio.internal;

/**
 * An exception with status code 1009 that carries an additional integer value.
 */
public final class LimitedCodeException extends StatusCodeException {
  /**
   * Extra value kept apart from the 1009 status code every constructor passes to the superclass.
   */
  public final int code;

  /** Creates a new instance with the given error message and value. */
  public LimitedCodeException(String message, int code) {
    super(1009, message);
    this.code = code;
  }

  /** Creates a new instance with the given error message and {@link Integer#MAX_VALUE} as value. */
  public LimitedCodeException(String message) {
    this(message, Integer.MAX_VALUE);
  }

  /**
   * Creates a new instance without an error message and with the given value.
   */
  public LimitedCodeException(int code) {
    super(1009);
    this.code = code;
  }
}
