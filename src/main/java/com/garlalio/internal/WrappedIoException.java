/*
 * An IOException that carries a message together with its underlying cause.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class WrappedIoException extends IOException {
  public WrappedIoException(String string, Throwable throwable) {
    super(string, throwable);
  }
}
