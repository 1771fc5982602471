/*
 * Declares a message with no fields of its own; the static block builds its default instance and
 * registers it with ProtoMessage when the class loads.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class PayloadConfig extends ProtoMessage {
    private static final PayloadConfig DEFAULT_INSTANCE;

    static {
        PayloadConfig defaultInstance = new PayloadConfig();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(PayloadConfig.class, defaultInstance);
    }

    public static PayloadConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Cases are offset by one: method 4 lands on case 3 and yields a fresh instance, method 6
        // returns the shared default, and unmatched codes give null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new PayloadConfig();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
