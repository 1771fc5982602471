package com.garlalio.internal;

/** Builder of {@link KeyTemplateProto} messages. */
public final class KeyTemplateBuilder extends MessageBuilder {
    public KeyTemplateBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
