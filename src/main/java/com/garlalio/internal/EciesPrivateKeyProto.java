package com.garlalio.internal;

/** The ECIES-AEAD-HKDF private key message: format version, the public key message and the private value. */
public final class EciesPrivateKeyProto extends ProtoMessage {
    /** The only key format version that is read. */
    public static final int SCHEMA_VERSION = 0;
    private static final EciesPrivateKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private EciesPublicKeyProto publicKey;
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new EciesPrivateKeyProto();
        ProtoMessage.registerDefaultInstance(EciesPrivateKeyProto.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // version = 1 (uint32), public_key = 2 (message) and key_value = 3 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "publicKey", "keyValue"});
            case 3:
                return new EciesPrivateKeyProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
