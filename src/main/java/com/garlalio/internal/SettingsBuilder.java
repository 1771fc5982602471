package com.garlalio.internal;

/**
 * Builder of {@link SettingsProto}; the setters live on the message class.
 */
public final class SettingsBuilder extends MessageBuilder {
    public SettingsBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
