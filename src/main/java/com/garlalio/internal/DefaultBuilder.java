package com.garlalio.internal;

/**
 * Builder of {@link GeneratedMessage}; the setters live on the message class.
 */
public final class DefaultBuilder extends MessageBuilder {
    public DefaultBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
