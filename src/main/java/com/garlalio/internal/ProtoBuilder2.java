package com.garlalio.internal;

/**
 * Builder for instances backed by {@link ProtoDataMessage} messages.
 */
public final class ProtoBuilder2 extends MessageBuilder {

  /**
   * Every setter calls copyOnWrite() before writing to instance, and new setters must keep that
   * order. name, value and priority go to label, payload and mode.
   */
  public final void setName(String name) {
    copyOnWrite();
    ProtoDataMessage.setLabel((ProtoDataMessage) instance, name);
  }

  public final void setValue(ByteString2 value) {
    copyOnWrite();
    ProtoDataMessage.setPayload((ProtoDataMessage) instance, value);
  }

  public final void setPriority(int priority) {
    copyOnWrite();
    ProtoDataMessage.setMode((ProtoDataMessage) instance, priority);
  }

  public ProtoBuilder2(ProtoMessage defaultInstance) {
    super(defaultInstance);
  }

}
