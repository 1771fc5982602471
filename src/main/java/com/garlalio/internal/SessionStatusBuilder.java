package com.garlalio.internal;

/**
 * Builder of {@link SessionStatus}; the setters live on the message class.
 */
public final class SessionStatusBuilder extends MessageBuilder {
    public SessionStatusBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
