package com.garlalio.internal;

/**
 * Builder of {@link StringValueMessage}; the setters live on the message class.
 */
public final class ValueMessageBuilder extends MessageBuilder {
    public ValueMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
