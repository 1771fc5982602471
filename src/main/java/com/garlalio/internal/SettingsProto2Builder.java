package com.garlalio.internal;

/**
 * Builder of {@link SettingsProto2}; the setters live on the message class.
 */
public final class SettingsProto2Builder extends MessageBuilder {
    public SettingsProto2Builder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
