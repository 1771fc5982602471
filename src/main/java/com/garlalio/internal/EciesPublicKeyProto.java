package com.garlalio.internal;

/** The ECIES-AEAD-HKDF public key message: format version and the point's x and y; the parameters (field 2) stay unknown fields. */
public final class EciesPublicKeyProto extends ProtoMessage {
    /** The only key format version that is read. */
    public static final int SCHEMA_VERSION = 0;
    private static final EciesPublicKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private ByteString2 x = ByteString2.EMPTY;
    private ByteString2 y = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new EciesPublicKeyProto();
        ProtoMessage.registerDefaultInstance(EciesPublicKeyProto.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int i) {
        switch (i - 1) {
            case 2:
                // version = 1 (uint32), x = 3 and y = 4 (bytes).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\4\3\0\0\0\1\13\3\n\4\n", new Object[]{"version", "x", "y"});
            case 3:
                return new EciesPublicKeyProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
