/*
 * Message type with no declared fields: its single default instance, registered with ProtoMessage
 * when the class loads, answers the runtime through dynamicMethod.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class SubMessage extends ProtoMessage {
    private static final SubMessage DEFAULT_INSTANCE;

    static {
        SubMessage defaultInstance = new SubMessage();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(SubMessage.class, defaultInstance);
    }

    public static SubMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Switches on method minus one: method 3 returns the layout info, 4 a fresh instance, 6
        // the default instance; any other value gives null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new SubMessage();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
