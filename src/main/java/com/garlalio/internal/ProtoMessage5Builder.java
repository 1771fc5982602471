package com.garlalio.internal;

/**
 * Builder of {@link ProtoMessage5}; the setters live on the message class.
 */
public final class ProtoMessage5Builder extends MessageBuilder {
    public ProtoMessage5Builder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
