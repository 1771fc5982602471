package com.garlalio.internal;

/**
 * Builder of {@link EmptyMessage}; the setters live on the message class.
 */
public final class EmptyMessageBuilder extends MessageBuilder {
    public EmptyMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
