/*
 * Models the AES-EAX parameters message, holding only an int IV size that starts at 0 and is
 * changed through the static setIvSize. The single default instance registered in the static block
 * backs newBuilder and dynamicMethod. AesEaxKeyFormat and AesEaxKeyMessage return it from
 * getParams while their params field is unset.
 */
package com.garlalio.internal;

/** The AES-EAX parameters message: the IV size in bytes. */
public final class AesEaxParamsProto extends ProtoMessage {
    private static final AesEaxParamsProto DEFAULT_INSTANCE;
    private int ivSize = 0;

    static {
        DEFAULT_INSTANCE = new AesEaxParamsProto();
        ProtoMessage.registerDefaultInstance(AesEaxParamsProto.class, DEFAULT_INSTANCE);
    }

    public static AesEaxParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setIvSize(AesEaxParamsProto message, int ivSize) {
        // Stores any int; AesEaxParametersBuilder.setIvSize is where 12 and 16 are enforced when
        // parsing.
        message.ivSize = ivSize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // iv_size = 2, uint32.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\2\2\1\0\0\0\2\13", new Object[]{"ivSize"});
            case 3:
                return new AesEaxParamsProto();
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
