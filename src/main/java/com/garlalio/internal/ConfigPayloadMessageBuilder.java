package com.garlalio.internal;

/**
 * Builder of {@link ConfigPayloadMessage}; the setters live on the message class.
 */
public final class ConfigPayloadMessageBuilder extends MessageBuilder {
    public ConfigPayloadMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
