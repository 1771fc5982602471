/*
 * An unchecked exception whose only state is its message string.
 */
package com.garlalio.internal;

public final class ConfigurationException extends RuntimeException {
  public ConfigurationException(String message) {
    super(message);
  }
}
