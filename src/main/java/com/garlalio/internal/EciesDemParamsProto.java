/*
 * Holds one field, the AEAD key template for the data part, and serves the protobuf runtime
 * through dynamicMethod; the static block registers the default instance that newBuilder and
 * dynamicMethod build from, so it must run first.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The ECIES DEM parameters message: the key template of the AEAD that seals the message. */
public final class EciesDemParamsProto extends ProtoMessage {
    private static final EciesDemParamsProto DEFAULT_INSTANCE;
    private ProtoDataMessage aeadDem;

    static {
        DEFAULT_INSTANCE = new EciesDemParamsProto();
        ProtoMessage.registerDefaultInstance(EciesDemParamsProto.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setAeadDem(EciesDemParamsProto message, ProtoDataMessage value) {
        // A null value throws NullPointerException before the field changes.
        message.aeadDem = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifted by one: i = 3 gives the schema and field names, 4 an empty message, 5 a builder,
        // 6 the default instance, and any other i null.
        switch (i - 1) {
            case 2:
                // aead_dem = 2.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\2\2\1\0\0\0\2\t", new Object[]{"aeadDem"});
            case 3:
                return new EciesDemParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
