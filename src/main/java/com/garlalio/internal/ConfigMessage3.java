/*
 * One empty instance is made and registered with ProtoMessage in the static block, and
 * dynamicMethod serves the base class's requests from it.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class ConfigMessage3 extends ProtoMessage {
    private static final ConfigMessage3 DEFAULT_INSTANCE;

    static {
        ConfigMessage3 defaultInstance = new ConfigMessage3();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ConfigMessage3.class, defaultInstance);
    }

    public static ConfigMessage3 getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Shifted by one before matching: method 3 returns message info on the default instance, 4
        // a new ConfigMessage3, 6 the shared default, others null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new ConfigMessage3();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
