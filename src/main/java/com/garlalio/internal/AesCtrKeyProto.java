/*
 * Models the AES-CTR key message: an int version, a nested AesCtrParamsProto and the key bytes as
 * a ByteString2. The registered default instance backs newBuilder and the dynamicMethod answers,
 * laid out like the other messages in this package. Getters never return null: params falls back
 * to the parameters default, and keyValue starts as ByteString2.EMPTY while its setter rejects
 * null.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-CTR key message: format version, the parameters and the key bytes. */
public final class AesCtrKeyProto extends ProtoMessage {
    private static final AesCtrKeyProto DEFAULT_INSTANCE;
    /**
     * No setter exists for version, so an instance built through these methods keeps 0.
     */
    private int version = 0;
    private AesCtrParamsProto params;
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new AesCtrKeyProto();
        ProtoMessage.registerDefaultInstance(AesCtrKeyProto.class, DEFAULT_INSTANCE);
    }

    public static AesCtrKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(AesCtrKeyProto message, AesCtrParamsProto value) {
        message.params = Objects.requireNonNull(value);
    }

    public static void setKeyValue(AesCtrKeyProto message, ByteString2 value) {
        message.keyValue = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            // Reached when i = 3, since the switch subtracts 1; the name array lists version,
            // params and keyValue in the same order as the field numbers below.
            case 2:
                // version = 1, params = 2, key_value = 3.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "params", "keyValue"});
            case 3:
                return new AesCtrKeyProto();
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

    public final AesCtrParamsProto getParams() {
        return this.params == null ? AesCtrParamsProto.getDefaultInstance() : this.params;
    }

    public final ByteString2 getKeyValue() {
        return this.keyValue;
    }
}
