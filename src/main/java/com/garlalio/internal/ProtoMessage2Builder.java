package com.garlalio.internal;

/**
 * Builder of {@link ProtoMessage2}; the setters live on the message class.
 */
public final class ProtoMessage2Builder extends MessageBuilder {
    public ProtoMessage2Builder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
