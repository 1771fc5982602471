/*
 * Holds the proto form of the X-AES-GCM parameters, which is a single salt size.
 * XAesGcmSerialization fills it through a builder and the static setSaltSize. The key format and
 * key messages return getDefaultInstance, whose salt size is 0, when their params are unset.
 */
package com.garlalio.internal;

/** The X-AES-GCM parameters message: the salt size in bytes. */
public final class XAesGcmParamsProto extends ProtoMessage {
    private static final XAesGcmParamsProto DEFAULT_INSTANCE;
    private int saltSize = 0;

    static {
        DEFAULT_INSTANCE = new XAesGcmParamsProto();
        ProtoMessage.registerDefaultInstance(XAesGcmParamsProto.class, DEFAULT_INSTANCE);
    }

    public static XAesGcmParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * There is no range check: any int, negative ones included, is stored as given.
     */
    public static void setSaltSize(XAesGcmParamsProto message, int saltSize) {
        message.saltSize = saltSize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // i of 3 to 6 gives the schema, a new instance, a builder and the default; any other value
        // gives null.
        switch (i - 1) {
            case 2:
                // salt_size = 1, uint32.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\1\0\0\1\1\1\0\0\0\1\13", new Object[]{"saltSize"});
            case 3:
                return new XAesGcmParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getSaltSize() {
        return this.saltSize;
    }
}
