/*
 * Message type with no declared fields; its one default instance is registered when the class
 * loads, and dynamicMethod serves the runtime's numbered requests.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class Settings extends ProtoMessage {
    private static final Settings DEFAULT_INSTANCE;

    static {
        Settings defaultInstance = new Settings();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(Settings.class, defaultInstance);
    }

    public static Settings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Each case is the request number minus one, so request 3 gives the message info, 4 a new
        // instance and 6 the default instance.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new Settings();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
