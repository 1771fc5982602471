/*
 * Keeps one shared empty instance, registered with ProtoMessage when the class loads, and answers
 * the base class's numbered requests from it.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class ConfigDetails extends ProtoMessage {
    private static final ConfigDetails DEFAULT_INSTANCE;

    static {
        ConfigDetails defaultInstance = new ConfigDetails();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ConfigDetails.class, defaultInstance);
    }

    public static ConfigDetails getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The switch sees method minus one: 3 gives message info over the default instance, 4 a
        // new instance, 6 the shared default, anything else null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new ConfigDetails();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
