package com.garlalio.internal;

public final class MessageBuilder2 extends MessageBuilder {
    public MessageBuilder2(ProtoMessage protoMessage) {
        super(protoMessage);
    }
}
