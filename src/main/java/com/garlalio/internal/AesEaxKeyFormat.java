/*
 * Models the AES-EAX key format message: a nested AesEaxParamsProto and an int key size.
 * AesEaxSerialization fills one through newBuilder and the static setters to serialize parameters,
 * and reads one back through parseFrom to parse them. The registered default instance backs the
 * builder, the parse and every dynamicMethod answer.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-EAX key format message: the parameters and the key size in bytes. */
public final class AesEaxKeyFormat extends ProtoMessage {
    private static final AesEaxKeyFormat DEFAULT_INSTANCE;
    private AesEaxParamsProto params;
    private int keySize = 0;

    static {
        DEFAULT_INSTANCE = new AesEaxKeyFormat();
        ProtoMessage.registerDefaultInstance(AesEaxKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    /**
     * Delegates to ProtoMessage.parseFrom with the default instance as the template. Malformed
     * bytes surface as ParseIOException, which AesEaxSerialization turns into
     * GeneralSecurityException.
     */
    public static AesEaxKeyFormat parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesEaxKeyFormat) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setParams(AesEaxKeyFormat message, AesEaxParamsProto params) {
        Objects.requireNonNull(params);
        message.params = params;
    }

    public static void setKeySize(AesEaxKeyFormat message, int keySize) {
        message.keySize = keySize;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // params = 1 (message) and key_size = 2 (uint32).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\t\2\13", new Object[]{"params", "keySize"});
            case 3:
                return new AesEaxKeyFormat();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * An unset params reads as the AesEaxParamsProto default, so a parsed format with no params
     * gives an IV size of 0 rather than a null.
     */
    public final AesEaxParamsProto getParams() {
        return this.params == null ? AesEaxParamsProto.getDefaultInstance() : this.params;
    }

    public final int getKeySize() {
        return this.keySize;
    }
}
