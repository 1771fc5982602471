/*
 * Message type carrying an int version and an encoded params byte string, built around a
 * DEFAULT_INSTANCE registered at class load. Builders and parsing start from that default, and
 * dynamicMethod supplies message info, new instances, builders or the default itself.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ProtoKeyFormat extends ProtoMessage {
    public static final int SCHEMA_VERSION;
    private static final ProtoKeyFormat DEFAULT_INSTANCE;
    /**
     * Version stays 0 because this class has no setter for it; params start empty.
     */
    private int version = 0;
    private ByteString2 encodedParams = ByteString2.EMPTY;

    static {
        SCHEMA_VERSION = 0;
        DEFAULT_INSTANCE = new ProtoKeyFormat();
        ProtoMessage.registerDefaultInstance(ProtoKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        ProtoKeyFormat protoKeyFormat = DEFAULT_INSTANCE;
        return (WrappedMessageFactory) protoKeyFormat.createBuilder();
    }

    public static ProtoKeyFormat parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (ProtoKeyFormat) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * Static setter; a null payload is rejected with NullPointerException before the field
     * changes.
     */
    public static void setParams(ProtoKeyFormat protoKeyFormat, ByteString2 payload) {
        Objects.requireNonNull(payload);
        protoKeyFormat.encodedParams = payload;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The code is shifted down by one before matching: 4 gives a new instance and 6 gives the
        // default, while values that shift outside 2 to 5 return null.
        int i2 = i - 1;
        if (i2 == 2) {
            Object[] info = {"", ""};
            ProtoKeyFormat defaultInstance = DEFAULT_INSTANCE;
            return new MessageInfo(defaultInstance, "", info);
        }
        if (i2 == 3) {
            return new ProtoKeyFormat();
        }
        if (i2 == 4) {
            return new WrappedMessageFactory(DEFAULT_INSTANCE);
        }
        if (i2 == 5) {
            return DEFAULT_INSTANCE;
        }
        return null;
    }

    public final int getVersion() {
        return this.version;
    }

    public final ByteString2 getEncodedParams() {
        return this.encodedParams;
    }
}
