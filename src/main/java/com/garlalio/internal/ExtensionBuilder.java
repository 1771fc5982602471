/*
 * A MessageBuilder subclass that only passes the default instance to its parent constructor.
 */
package com.garlalio.internal;

public final class ExtensionBuilder extends MessageBuilder {

  public ExtensionBuilder(ProtoMessage defaultInstance) {
    super(defaultInstance);
  }

}
