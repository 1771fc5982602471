/*
 * At class load a single empty instance is created, stored and registered with ProtoMessage;
 * dynamicMethod answers the base class's numbered calls with it.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class ConfigOptions extends ProtoMessage {
    private static final ConfigOptions DEFAULT_INSTANCE;

    static {
        ConfigOptions defaultInstance = new ConfigOptions();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ConfigOptions.class, defaultInstance);
    }

    public static ConfigOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Matching uses method minus one, so 3 yields message info over the default instance, 4 a
        // fresh ConfigOptions, 6 the shared default and any other value null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new ConfigOptions();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
