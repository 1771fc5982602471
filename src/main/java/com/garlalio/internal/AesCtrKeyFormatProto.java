/*
 * Models the AES-CTR key format message: a nested AesCtrParamsProto plus an int key size, changed
 * only through static setters acting on a given instance. The static block creates the single
 * default instance and registers it with ProtoMessage. newBuilder and dynamicMethod both work from
 * that instance.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-CTR key format message: the parameters and the key size in bytes. */
public final class AesCtrKeyFormatProto extends ProtoMessage {
    private static final AesCtrKeyFormatProto DEFAULT_INSTANCE;
    private AesCtrParamsProto params;
    private int keySize = 0;

    static {
        DEFAULT_INSTANCE = new AesCtrKeyFormatProto();
        ProtoMessage.registerDefaultInstance(AesCtrKeyFormatProto.class, DEFAULT_INSTANCE);
    }

    public static AesCtrKeyFormatProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(AesCtrKeyFormatProto message, AesCtrParamsProto value) {
        message.params = Objects.requireNonNull(value);
    }

    public static void setKeySize(AesCtrKeyFormatProto message, int value) {
        message.keySize = value;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Cases are keyed on i - 1. So i = 3 yields the schema MessageInfo, i = 4 a new empty
        // message, i = 5 a builder over the default instance and i = 6 that default itself; every
        // other i yields null.
        switch (i - 1) {
            case 2:
                // params = 1, key_size = 2.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\t\2\13", new Object[]{"params", "keySize"});
            case 3:
                return new AesCtrKeyFormatProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final AesCtrParamsProto getParams() {
        return this.params == null ? AesCtrParamsProto.getDefaultInstance() : this.params;
    }

    public final int getKeySize() {
        return this.keySize;
    }
}
