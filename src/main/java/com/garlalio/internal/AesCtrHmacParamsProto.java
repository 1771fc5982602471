/*
 * Message holding the key format of an AES-CTR-HMAC AEAD as two nested formats, one for AES-CTR
 * and one for HMAC. One default instance is created and registered when the class loads, and
 * parseFrom and newBuilder both start from it. The setters reject null, and the getters fall back
 * to the nested default instances, so callers never see null. dynamicMethod maps request codes to
 * the schema, a fresh instance, a builder or the default.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-CTR-HMAC AEAD key format message: the AES-CTR and the HMAC key formats. */
public final class AesCtrHmacParamsProto extends ProtoMessage {
    private static final AesCtrHmacParamsProto DEFAULT_INSTANCE;
    private AesCtrKeyFormatProto aesCtrParams;
    private HmacKeyFormatProto hmacParams;

    static {
        DEFAULT_INSTANCE = new AesCtrHmacParamsProto();
        // Registering in the static block means the default exists before any parse or builder
        // call needs it.
        ProtoMessage.registerDefaultInstance(AesCtrHmacParamsProto.class, DEFAULT_INSTANCE);
    }

    public static AesCtrHmacParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesCtrHmacParamsProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesCtrHmacParamsProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setAesCtrParams(AesCtrHmacParamsProto message, AesCtrKeyFormatProto value) {
        message.aesCtrParams = Objects.requireNonNull(value);
    }

    public static void setHmacParams(AesCtrHmacParamsProto message, HmacKeyFormatProto value) {
        message.hmacParams = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifting by one means codes 3 to 6 hit the cases below, and every other code returns
        // null.
        switch (i - 1) {
            case 2:
                // aes_ctr_params = 1, hmac_params = 2.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\2\2\0\0\0\1\t\2\t", new Object[]{"aesCtrParams", "hmacParams"});
            case 3:
                return new AesCtrHmacParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final AesCtrKeyFormatProto getAesCtrParams() {
        // An unset format reads as the default AES-CTR key format message instead of null.
        return this.aesCtrParams == null ? AesCtrKeyFormatProto.getDefaultInstance() : this.aesCtrParams;
    }

    public final HmacKeyFormatProto getHmacParams() {
        // An unset format reads as the default HMAC key format message instead of null.
        return this.hmacParams == null ? HmacKeyFormatProto.getDefaultInstance() : this.hmacParams;
    }
}
