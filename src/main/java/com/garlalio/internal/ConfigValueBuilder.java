package com.garlalio.internal;

/**
 * Builder of {@link ConfigValueMessage}; the setters live on the message class.
 */
public final class ConfigValueBuilder extends MessageBuilder {
    public ConfigValueBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
