/*
 * Models the AES-GCM-SIV key format message: an int key size and an int version, both starting at
 * 0. Only the key size has a setter, so formats built here carry version 0, the only one
 * AesGcmSivSerialization.parseParameters accepts. parseFrom, backed by the registered default
 * instance, turns bytes back into a format and reports malformed input as ParseIOException.
 */
package com.garlalio.internal;

/** The AES-GCM-SIV key format message: key size in bytes and format version. */
public final class AesGcmSivKeyFormat extends ProtoMessage {
    private static final AesGcmSivKeyFormat DEFAULT_INSTANCE;
    private int keySize = 0;
    private int version = 0;

    static {
        DEFAULT_INSTANCE = new AesGcmSivKeyFormat();
        ProtoMessage.registerDefaultInstance(AesGcmSivKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesGcmSivKeyFormat parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesGcmSivKeyFormat) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setKeySize(AesGcmSivKeyFormat message, int keySize) {
        message.keySize = keySize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // With the switch on i - 1, a request of 3 returns the schema and 6 returns the shared
        // default.
        switch (i - 1) {
            case 2:
                // version = 1 and key_size = 2, both uint32.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\13\2\13", new Object[]{"version", "keySize"});
            case 3:
                return new AesGcmSivKeyFormat();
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
