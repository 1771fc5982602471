package com.garlalio.internal;

/** The info message that a SessionStatus carries; no field of its own is read. */
public final class SessionInfo extends ProtoMessage {
    private static final SessionInfo DEFAULT_INSTANCE;

    static {
        SessionInfo instance = new SessionInfo();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefaultInstance(SessionInfo.class, instance);
    }

    public static SessionInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    // 3 = message info, 4 = new instance, 5 = builder, 6 = default instance.
    @Override
    public final Object dynamicMethod(int method) {
        switch (method) {
            case 3:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 4:
                return new SessionInfo();
            case 5:
                return new EmptyMessageBuilder(DEFAULT_INSTANCE);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
