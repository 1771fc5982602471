/*
 * A message holding one optional Settings value, whose presence is tracked by bit 0 of bitField0.
 * A single default instance is created and registered when the class loads. newBuilder, parseFrom
 * and the default-instance case of dynamicMethod all start from that instance.
 */
package com.garlalio.internal;

public final class SettingsMessage2 extends ProtoMessage {

    private static final SettingsMessage2 DEFAULT_INSTANCE;

    private int bitField0;
    private Settings settings;

    static {
        SettingsMessage2 instance = new SettingsMessage2();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefaultInstance(SettingsMessage2.class, instance);
    }

    public final Settings getSettings() {
        // An unset field reads back as the Settings default instance, so callers never get null
        // here.
        if (settings != null) {
            return settings;
        }
        return Settings.getDefaultInstance();
    }

    public static SettingsMessageBuilder newBuilder() {
        return (SettingsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SettingsMessage2 parseFrom(ByteString2 data, EmptyMapHolder registry) throws ParseIOException {
        return (SettingsMessage2) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The switch is on method - 1, so method 3 maps to case 2 and returns the message info.
        // Any value not listed returns null.
        switch (method - 1) {
            case 2: // message info
                Object[] args = {"", ""};
                return new MessageInfo(DEFAULT_INSTANCE, "", args);
            case 3: // new mutable instance
                return new SettingsMessage2();
            case 4: // new builder
                return new SettingsMessageBuilder(DEFAULT_INSTANCE);
            case 5: // default instance
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static void setSettings(SettingsMessage2 self, Settings value) {
        self.settings = value;
        // Marks presence in bit 0 without checking value for null. If value is null, getSettings
        // still returns the default.
        self.bitField0 |= 1;
    }
}
