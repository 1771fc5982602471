/*
 * Holds the AES-SIV key format fields for the ProtoMessage machinery. A default instance is
 * registered once in the static block, and the builders, parsing and field schema all come from it
 * through dynamicMethod.
 */
package com.garlalio.internal;

/** The AES-SIV key format message: key size in bytes and format version. */
public final class AesSivKeyFormat extends ProtoMessage {
    private static final AesSivKeyFormat DEFAULT_INSTANCE;
    private int keySize = 0;
    private int version = 0;

    static {
        DEFAULT_INSTANCE = new AesSivKeyFormat();
        ProtoMessage.registerDefaultInstance(AesSivKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesSivKeyFormat parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesSivKeyFormat) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * Static setter that AesSivSerialization calls on a builder's instance after copyOnWrite.
     * Version has no setter here and stays 0 unless parsed.
     */
    public static void setKeySize(AesSivKeyFormat message, int keySize) {
        message.keySize = keySize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The code is shifted by one: i = 3 asks for the schema, 4 for a new message, 5 for a
        // builder and 6 for the default instance. Any other code gives null.
        switch (i - 1) {
            case 2:
                // key_size = 1 and version = 2, both uint32.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\13\2\13", new Object[]{"keySize", "version"});
            case 3:
                return new AesSivKeyFormat();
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
