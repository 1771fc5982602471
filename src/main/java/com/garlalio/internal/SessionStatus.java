/*
 * Holds a session's version and optional info as a protobuf-lite-style message with one shared
 * default instance, which is registered with ProtoMessage when the class loads. Static setters
 * change fields directly, and dynamicMethod supplies the runtime with builders, fresh instances
 * and the default.
 */
package com.garlalio.internal;

public final class SessionStatus extends ProtoMessage {
    private static final SessionStatus DEFAULT_INSTANCE;
    private int bitField0;
    private SessionInfo info;
    private int version;

    static {
        SessionStatus instance = new SessionStatus();
        DEFAULT_INSTANCE = instance;
        ProtoMessage.registerDefaultInstance(SessionStatus.class, instance);
    }

    public static SessionStatusBuilder newBuilder() {
        return (SessionStatusBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static SessionStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setVersion(SessionStatus status, int version) {
        status.version = version;
    }

    public static void setInfo(SessionStatus status, SessionInfo info) {
        status.info = info;
        // Bit 0 of bitField0 records that info was set, while setVersion marks no bit.
        status.bitField0 |= 1;
    }

    // 3 = message info, 4 = new instance, 5 = builder, 6 = default instance.
    @Override // com.garlalio.internal.ProtoMessage
    public final Object dynamicMethod(int method) {
        int index = method - 1;
        if (index != 2) {
            if (index != 3) {
                if (index != 4) {
                    if (index != 5) {
                        // Any other method code, including 1 and 2, yields null.
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new SessionStatusBuilder(DEFAULT_INSTANCE);
            }
            return new SessionStatus();
        }
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }

    public final int getVersion() {
        return this.version;
    }

    public final SessionInfo getInfo() {
        SessionInfo current = this.info;
        // An unset info reads as SessionInfo's default instance instead of null.
        return current == null ? SessionInfo.getDefaultInstance() : current;
    }
}
