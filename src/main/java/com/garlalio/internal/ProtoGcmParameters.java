/*
 * Defines a generated two-field uint32 message whose default instance registers itself with
 * ProtoMessage when the class loads. Both newBuilder and parseFrom start from that shared
 * instance, and dynamicMethod hands the base class its schema description, fresh instances,
 * builder and default on request.
 */
package com.garlalio.internal;

/** The AES-GCM key format message: key size in bytes and format version. */
public final class ProtoGcmParameters extends ProtoMessage {
    private static final ProtoGcmParameters DEFAULT_INSTANCE;
    private int keySize = 0;
    private int version = 0;

    static {
        DEFAULT_INSTANCE = new ProtoGcmParameters();
        ProtoMessage.registerDefaultInstance(ProtoGcmParameters.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoGcmParameters parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (ProtoGcmParameters) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * Writes the field directly and does not check isMutable, so the caller must pass an instance
     * that is still being built rather than a parsed or default one.
     */
    public static void setKeySize(ProtoGcmParameters message, int keySize) {
        message.keySize = keySize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Method numbers start at 1, so case 2 answers method 3 (MessageInfo) and case 5 answers
        // method 6 (default instance); methods 1 and 2 fall to default and return null, which
        // makes isInitialized ask the schema instead.
        switch (i - 1) {
            case 2:
                // key_size = 2 and version = 3, both uint32.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\2\3\2\0\0\0\2\13\3\13", new Object[]{"keySize", "version"});
            case 3:
                return new ProtoGcmParameters();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getKeySize() {
        return this.keySize;
    }

    public final int getVersion() {
        return this.version;
    }
}
