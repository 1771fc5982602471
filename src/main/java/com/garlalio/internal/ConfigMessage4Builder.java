package com.garlalio.internal;

/**
 * Builder of {@link ConfigMessage4}; the setters live on the message class.
 */
public final class ConfigMessage4Builder extends MessageBuilder {
    public ConfigMessage4Builder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
