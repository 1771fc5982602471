/*
 * Holds the HPKE public key message: version, the nested parameters message and the encoded public
 * key. It follows the same pattern as the private key message. A shared default is registered at
 * class load, parsing and builders go through ProtoMessage, and set writes fields directly. An
 * unset params field reads as HpkeParamsProto's default instance rather than null.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The HPKE public key message: format version, the parameters and the encoded public key. */
public final class HpkePublicKeyProto extends ProtoMessage {
    private static final HpkePublicKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private HpkeParamsProto params;
    private ByteString2 publicKey = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new HpkePublicKeyProto();
        ProtoMessage.registerDefaultInstance(HpkePublicKeyProto.class, DEFAULT_INSTANCE);
    }

    public static HpkePublicKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static HpkePublicKeyProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (HpkePublicKeyProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * Rejects null and leaves version at 0. It mutates message, so it must not be given
     * DEFAULT_INSTANCE.
     */
    public static void set(HpkePublicKeyProto message, HpkeParamsProto params, ByteString2 publicKey) {
        message.params = Objects.requireNonNull(params);
        message.publicKey = Objects.requireNonNull(publicKey);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // A value of 2 gives the field layout, 3 a new message, 4 a builder and 5 the default;
        // anything else returns null.
        switch (i - 1) {
            case 2:
                // version = 1 (uint32), params = 2 (message) and public_key = 3 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "params", "publicKey"});
            case 3:
                return new HpkePublicKeyProto();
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

    public final HpkeParamsProto getParams() {
        return this.params == null ? HpkeParamsProto.getDefaultInstance() : this.params;
    }

    public final ByteString2 getPublicKey() {
        return this.publicKey;
    }
}
