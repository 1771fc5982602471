/*
 * An empty protobuf-lite style message: its one default instance is registered with ProtoMessage
 * when the class loads, and dynamicMethod answers the runtime's requests from it.
 */
package com.garlalio.internal;

/**
 * Nested message whose fields no caller reads or builds; its content is kept as unknown fields.
 */
public final class CredentialProto extends ProtoMessage {
    private static final CredentialProto DEFAULT_INSTANCE;

    static {
        CredentialProto defaultInstance = new CredentialProto();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(CredentialProto.class, defaultInstance);
    }

    public static CredentialProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // After the shift by one, method 3 yields the message info, 4 a fresh instance and 6 the
        // shared default; every other method yields null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "\0\0", null);
            case 3:
                return new CredentialProto();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
