package com.garlalio.internal;

/**
 * Builder of {@link RequestMessage}; the setters live on the message class.
 */
public final class RequestMessageBuilder extends MessageBuilder {
    public RequestMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
