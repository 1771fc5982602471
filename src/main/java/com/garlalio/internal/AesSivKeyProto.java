/*
 * Holds the AES-SIV key fields for the ProtoMessage machinery. A registered default instance
 * serves builders and parsing, and dynamicMethod hands out the schema, new messages and builders.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-SIV key message: format version and the key bytes. */
public final class AesSivKeyProto extends ProtoMessage {
    private static final AesSivKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    /**
     * An unset message reports ByteString2.EMPTY rather than null.
     */
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new AesSivKeyProto();
        ProtoMessage.registerDefaultInstance(AesSivKeyProto.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesSivKeyProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesSivKeyProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * requireNonNull throws NullPointerException on null before anything is stored, so a null key
     * value is never assigned.
     */
    public static void setKeyValue(AesSivKeyProto message, ByteString2 keyValue) {
        Objects.requireNonNull(keyValue);
        message.keyValue = keyValue;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Same shifted codes as the key format: i = 3 schema, 4 new message, 5 builder, 6 default
        // instance, otherwise null.
        switch (i - 1) {
            case 2:
                // version = 1 (uint32) and key_value = 2 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\13\2\n", new Object[]{"version", "keyValue"});
            case 3:
                return new AesSivKeyProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getVersion() {
        return this.version;
    }

    public final ByteString2 getKeyValue() {
        return this.keyValue;
    }
}
