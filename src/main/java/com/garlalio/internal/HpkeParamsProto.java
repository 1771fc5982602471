/*
 * Holds the HPKE params message: the KEM, KDF and AEAD, each kept as a raw enum number. set writes
 * all three at once. The getters return the numbers as stored. HpkeParserFn turns them into
 * algorithm objects and rejects numbers it does not know.
 */
package com.garlalio.internal;

/** The HPKE parameters message: KEM, KDF and AEAD, each a proto enum number. */
public final class HpkeParamsProto extends ProtoMessage {
    private static final HpkeParamsProto DEFAULT_INSTANCE;
    private int kem = 0;
    private int kdf = 0;
    /**
     * All three start at 0, which HpkeParserFn's lookup refuses, so a default message does not
     * parse into parameters.
     */
    private int aead = 0;

    static {
        DEFAULT_INSTANCE = new HpkeParamsProto();
        ProtoMessage.registerDefaultInstance(HpkeParamsProto.class, DEFAULT_INSTANCE);
    }

    public static HpkeParamsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static HpkeParamsProto parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        // Reads through the registered default instance; a read failure comes out as
        // ParseIOException.
        return (HpkeParamsProto) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void set(HpkeParamsProto message, int kem, int kdf, int aead) {
        // Nothing is range-checked here; any int is stored and checked only when parsed.
        message.kem = kem;
        message.kdf = kdf;
        message.aead = aead;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifted by one like the other messages: layout, new instance, factory, default, else
        // null.
        switch (i - 1) {
            case 2:
                // kem = 1, kdf = 2, aead = 3: enums, read and written as their varint numbers.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\13\3\13", new Object[]{"kem", "kdf", "aead"});
            case 3:
                return new HpkeParamsProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    /**
     * The raw number; HpkeParserFn uses it as an index into HpkeSerializerFn.KEMS.
     */
    public final int getKem() {
        return this.kem;
    }

    public final int getKdf() {
        return this.kdf;
    }

    public final int getAead() {
        return this.aead;
    }
}
