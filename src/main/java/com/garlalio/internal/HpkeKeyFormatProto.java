/*
 * Holds an HPKE key format message whose only field is the nested params. The static block
 * registers the default instance. parseFrom uses that instance to read bytes into a new message.
 * getParams never returns null.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The HPKE key format message: the parameters of the keys to make. */
public final class HpkeKeyFormatProto extends ProtoMessage {
    private static final HpkeKeyFormatProto DEFAULT_INSTANCE;
    /**
     * Unset until setParams or parsing fills it, and getParams covers the unset case.
     */
    private HpkeParamsProto params;

    static {
        DEFAULT_INSTANCE = new HpkeKeyFormatProto();
        ProtoMessage.registerDefaultInstance(HpkeKeyFormatProto.class, DEFAULT_INSTANCE);
    }

    public static HpkeKeyFormatProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static HpkeKeyFormatProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        // Parsing goes through ProtoMessage with the registered default instance; a read failure
        // comes out as ParseIOException.
        return (HpkeKeyFormatProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setParams(HpkeKeyFormatProto message, HpkeParamsProto params) {
        // The null check runs before the field is touched, so a null leaves the message unchanged.
        Objects.requireNonNull(params);
        message.params = params;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // i = 3 gives the single-field layout, 4 a new message, 5 a factory, 6 the default; any
        // other i gives null.
        switch (i - 1) {
            case 2:
                // params = 1 (message).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\1\1\1\0\0\0\1\t", new Object[]{"params"});
            case 3:
                return new HpkeKeyFormatProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final HpkeParamsProto getParams() {
        // An unset params reads as HpkeParamsProto's default, whose three numbers are all 0.
        return this.params == null ? HpkeParamsProto.getDefaultInstance() : this.params;
    }
}
