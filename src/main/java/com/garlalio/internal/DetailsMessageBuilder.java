package com.garlalio.internal;

/**
 * Builder of {@link DetailsMessage}; the setters live on the message class.
 */
public final class DetailsMessageBuilder extends MessageBuilder {
    public DetailsMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
