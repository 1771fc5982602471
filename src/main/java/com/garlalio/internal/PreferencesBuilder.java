/*
 * Builder that only passes its default instance on to MessageBuilder.
 */
package com.garlalio.internal;

public final class PreferencesBuilder extends MessageBuilder {
  public PreferencesBuilder(ProtoMessage defaultInstance) {
    super(defaultInstance);
  }
}
