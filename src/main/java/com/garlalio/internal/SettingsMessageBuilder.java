package com.garlalio.internal;

/**
 * Builder of {@link SettingsMessage2}; the setters live on the message class.
 */
public final class SettingsMessageBuilder extends MessageBuilder {
    public SettingsMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
