/*
 * Defines a generated message with an empty field description, so parsing keeps any bytes it
 * receives as unknown fields. Its frozen default instance registers itself with ProtoMessage when
 * the class loads.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class ProtoOptions extends ProtoMessage {
    private static final ProtoOptions DEFAULT_INSTANCE;

    static {
        ProtoOptions defaultInstance = new ProtoOptions();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ProtoOptions.class, defaultInstance);
    }

    public static ProtoOptions getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The switch offsets the method number by one, so case 3 answers method 4 (new instance)
        // and case 5 answers method 6 (default instance).
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new ProtoOptions();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
