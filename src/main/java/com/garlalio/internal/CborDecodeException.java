package com.garlalio.internal;

import java.io.IOException;

/**
 * Exception class for CBOR parsing errors.
 *
 */
public final class CborDecodeException extends IOException {

  /**
   * Constructs a new {@code CborDecodeException} with a detail message.
   *
   * @param message the detail message for this exception.
   */
  public CborDecodeException(String message) {
    super(message);
  }

  /**
   * Constructs a new {@code CborDecodeException} with the {@code throwable} as its cause.
   *
   * @param throwable the cause of this exception.
   */
  public CborDecodeException(Exception throwable) {
    // The message is fixed, so the specific decoding failure is only in getCause().
    super("Error in decoding CborValue from bytes", throwable);
  }

}
