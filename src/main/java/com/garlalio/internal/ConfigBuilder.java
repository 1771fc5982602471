package com.garlalio.internal;

/**
 * Builder of {@link ConfigMessage2}; the setters live on the message class.
 */
public final class ConfigBuilder extends MessageBuilder {
    public ConfigBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
