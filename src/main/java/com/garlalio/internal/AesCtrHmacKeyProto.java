/*
 * Message holding an AES-CTR-HMAC key as a version number plus nested AES-CTR and HMAC key
 * messages. One default instance is created and registered when the class loads, and parseFrom and
 * newBuilder both start from it. The setters reject null, and the getters fall back to the nested
 * default instances, so readers get an empty message rather than null. dynamicMethod maps request
 * codes to the schema, a fresh instance, a builder or the default.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-CTR-HMAC AEAD key message: format version, the AES-CTR key and the HMAC key. */
public final class AesCtrHmacKeyProto extends ProtoMessage {
    private static final AesCtrHmacKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private AesCtrKeyProto aesCtrKey;
    private HmacKeyProto hmacKey;

    static {
        DEFAULT_INSTANCE = new AesCtrHmacKeyProto();
        // Registering in the static block means the default exists before any parse or builder
        // call can need it.
        ProtoMessage.registerDefaultInstance(AesCtrHmacKeyProto.class, DEFAULT_INSTANCE);
    }

    public static AesCtrHmacKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesCtrHmacKeyProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesCtrHmacKeyProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setAesCtrKey(AesCtrHmacKeyProto message, AesCtrKeyProto value) {
        message.aesCtrKey = Objects.requireNonNull(value);
    }

    public static void setHmacKey(AesCtrHmacKeyProto message, HmacKeyProto value) {
        message.hmacKey = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifting by one means codes 3 to 6 hit the cases below, and every other code returns
        // null.
        switch (i - 1) {
            case 2:
                // version = 1, aes_ctr_key = 2, hmac_key = 3.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\t", new Object[]{"version", "aesCtrKey", "hmacKey"});
            case 3:
                return new AesCtrHmacKeyProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * Stays 0 unless parsing sets it.
     */
    public final int getVersion() {
        return this.version;
    }

    public final AesCtrKeyProto getAesCtrKey() {
        // An unset key reads as the default AES-CTR key message instead of null.
        return this.aesCtrKey == null ? AesCtrKeyProto.getDefaultInstance() : this.aesCtrKey;
    }

    public final HmacKeyProto getHmacKey() {
        // An unset key reads as the default HMAC key message instead of null.
        return this.hmacKey == null ? HmacKeyProto.getDefaultInstance() : this.hmacKey;
    }
}
