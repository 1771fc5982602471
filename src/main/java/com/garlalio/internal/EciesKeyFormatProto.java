/*
 * Holds one field, the ECIES parameters of the keys to generate, and serves the protobuf runtime
 * through dynamicMethod; the static block registers the default instance that newBuilder and
 * dynamicMethod depend on, so it must run first.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The ECIES-AEAD-HKDF key format message: the parameters of the keys to make. */
public final class EciesKeyFormatProto extends ProtoMessage {
    private static final EciesKeyFormatProto DEFAULT_INSTANCE;
    private EciesParamsProto params;

    static {
        DEFAULT_INSTANCE = new EciesKeyFormatProto();
        ProtoMessage.registerDefaultInstance(EciesKeyFormatProto.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(EciesKeyFormatProto message, EciesParamsProto value) {
        // A null value throws NullPointerException and leaves params unchanged.
        message.params = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Offset by one: i = 3 gives the schema and field names, 4 an empty message, 5 a builder,
        // 6 the default, and anything else null.
        switch (i - 1) {
            case 2:
                // params = 1.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\1\1\1\0\0\0\1\t", new Object[]{"params"});
            case 3:
                return new EciesKeyFormatProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
