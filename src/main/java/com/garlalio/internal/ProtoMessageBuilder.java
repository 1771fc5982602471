/*
 * Adds nothing to MessageBuilder; the constructor just forwards the default instance.
 */
package com.garlalio.internal;

public final class ProtoMessageBuilder extends MessageBuilder {
  public ProtoMessageBuilder(ProtoMessage defaultInstance) {
    super(defaultInstance);
  }
}
