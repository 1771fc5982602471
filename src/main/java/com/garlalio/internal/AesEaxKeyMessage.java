/*
 * Models the AES-EAX key message: an int version, a nested AesEaxParamsProto and the raw key
 * bytes. AesEaxSerialization.serializeKey builds one with newBuilder, setParams and setKeyValue.
 * AesEaxSerialization.parseKey reads one with parseFrom, requires version 0 and takes the key size
 * from the length of the key bytes. The default instance registered in the static block backs all
 * of these.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The AES-EAX key message: format version, the parameters and the key bytes. */
public final class AesEaxKeyMessage extends ProtoMessage {
    private static final AesEaxKeyMessage DEFAULT_INSTANCE;
    /**
     * No setter exists for version, so keys serialized here carry 0, the only version parseKey
     * accepts.
     */
    private int version = 0;
    private AesEaxParamsProto params;
    /**
     * Starts as EMPTY, and setKeyValue rejects null, so getKeyValue never returns null. An unset
     * key value has length 0, which parseKey then rejects as a key size.
     */
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new AesEaxKeyMessage();
        ProtoMessage.registerDefaultInstance(AesEaxKeyMessage.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static AesEaxKeyMessage parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (AesEaxKeyMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setParams(AesEaxKeyMessage message, AesEaxParamsProto params) {
        Objects.requireNonNull(params);
        message.params = params;
    }

    public static void setKeyValue(AesEaxKeyMessage message, ByteString2 keyValue) {
        Objects.requireNonNull(keyValue);
        message.keyValue = keyValue;
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // version = 1 (uint32), params = 2 (message) and key_value = 3 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "params", "keyValue"});
            case 3:
                return new AesEaxKeyMessage();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getVersion() {
        return this.version;
    }

    public final AesEaxParamsProto getParams() {
        return this.params == null ? AesEaxParamsProto.getDefaultInstance() : this.params;
    }

    public final ByteString2 getKeyValue() {
        return this.keyValue;
    }
}
