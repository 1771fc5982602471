package com.garlalio.internal;

/** Builder of {@link SourceListProto} keysets. */
public final class KeysetBuilder extends MessageBuilder {
    public KeysetBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
