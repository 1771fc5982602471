package com.garlalio.internal;

public final class ProtoBuilder extends MessageBuilderBase {
    public ProtoBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
