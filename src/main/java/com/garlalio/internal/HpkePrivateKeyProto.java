/*
 * Holds the HPKE private key message: version, the nested public key message and the raw private
 * key bytes. Building and parsing go through ProtoMessage with DEFAULT_INSTANCE as the prototype,
 * and set writes fields on a message directly. getPublicKey never returns null, because an unset
 * public key reads as HpkePublicKeyProto's default instance.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The HPKE private key message: format version, the public key message and the private key bytes. */
public final class HpkePrivateKeyProto extends ProtoMessage {
    private static final HpkePrivateKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private HpkePublicKeyProto publicKey;
    private ByteString2 privateKey = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new HpkePrivateKeyProto();
        ProtoMessage.registerDefaultInstance(HpkePrivateKeyProto.class, DEFAULT_INSTANCE);
    }

    public static HpkePrivateKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static HpkePrivateKeyProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (HpkePrivateKeyProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    /**
     * Writes straight into message and rejects null. version is left untouched, so messages built
     * this way keep version 0. Calling it on DEFAULT_INSTANCE would change the default that every
     * caller shares.
     */
    public static void set(HpkePrivateKeyProto message, HpkePublicKeyProto publicKey, ByteString2 privateKey) {
        message.publicKey = Objects.requireNonNull(publicKey);
        message.privateKey = Objects.requireNonNull(privateKey);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // An i - 1 of 2 returns the field layout, 3 a new empty message, 4 a builder and 5 the
        // shared default; any other value gives null.
        switch (i - 1) {
            case 2:
                // version = 1 (uint32), public_key = 2 (message) and private_key = 3 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "publicKey", "privateKey"});
            case 3:
                return new HpkePrivateKeyProto();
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

    public final HpkePublicKeyProto getPublicKey() {
        return this.publicKey == null ? HpkePublicKeyProto.getDefaultInstance() : this.publicKey;
    }

    public final ByteString2 getPrivateKey() {
        return this.privateKey;
    }
}
