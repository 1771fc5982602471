package com.garlalio.internal;

public final class FieldSetMessage extends MessageBuilder {
  public FieldSetMessage(ProtoMessage protoMessage) {
    super(protoMessage);
  }
}
