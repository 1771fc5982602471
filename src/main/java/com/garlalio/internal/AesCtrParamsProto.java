/*
 * Models the AES-CTR parameters message, which carries only an int IV size that starts at 0 and is
 * changed through the static setIvSize. The default instance is created once in the static block
 * and registered with ProtoMessage. AesCtrKeyFormatProto and AesCtrKeyProto return it from
 * getParams when their params field is unset.
 */
package com.garlalio.internal;

/** The AES-CTR parameters message: the IV size in bytes. */
public final class AesCtrParamsProto extends ProtoMessage {
    private static final AesCtrParamsProto DEFAULT_INSTANCE;
    private int ivSize = 0;

    static {
        DEFAULT_INSTANCE = new AesCtrParamsProto();
        ProtoMessage.registerDefaultInstance(AesCtrParamsProto.class, DEFAULT_INSTANCE);
    }

    public static AesCtrParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setIvSize(AesCtrParamsProto message, int value) {
        // Any int is stored as given; no range check happens in this class.
        message.ivSize = value;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // iv_size = 1.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\1\1\1\0\0\0\1\13", new Object[]{"ivSize"});
            case 3:
                return new AesCtrParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getIvSize() {
        return this.ivSize;
    }
}
