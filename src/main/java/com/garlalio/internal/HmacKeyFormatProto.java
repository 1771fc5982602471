/*
 * Holds an HMAC key format message with three fields: the nested params, the key size and the
 * version. The static block builds the default instance and registers it with ProtoMessage under
 * this class, and getDefaultInstance and newBuilder rely on that. dynamicMethod answers the base
 * class's requests. The static setters write straight into the message they are given.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The HMAC key format message: the parameters, the key size in bytes and the format version. */
public final class HmacKeyFormatProto extends ProtoMessage {
    /**
     * Created once in the static block and returned by getDefaultInstance and by dynamicMethod.
     */
    private static final HmacKeyFormatProto DEFAULT_INSTANCE;
    private HmacParamsProto params;
    private int keySize = 0;
    private int version = 0;

    static {
        DEFAULT_INSTANCE = new HmacKeyFormatProto();
        ProtoMessage.registerDefaultInstance(HmacKeyFormatProto.class, DEFAULT_INSTANCE);
    }

    public static HmacKeyFormatProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        // Asks the registered default instance for its builder and casts it, so the static block
        // must have run first.
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(HmacKeyFormatProto message, HmacParamsProto value) {
        // A null value throws at once, so params is either unset or non-null.
        message.params = Objects.requireNonNull(value);
    }

    public static void setKeySize(HmacKeyFormatProto message, int value) {
        message.keySize = value;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifted by one: i = 3 returns the field layout, i = 4 a new empty message, i = 5 a
        // factory over the default instance and i = 6 the default itself; any other i returns
        // null.
        switch (i - 1) {
            case 2:
                // params = 1, key_size = 2, version = 3.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\t\2\13\3\13", new Object[]{"params", "keySize", "version"});
            case 3:
                return new HmacKeyFormatProto();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final HmacParamsProto getParams() {
        // An unset params reads as the shared HmacParamsProto default instance, never as null.
        return this.params == null ? HmacParamsProto.getDefaultInstance() : this.params;
    }

    public final int getKeySize() {
        return this.keySize;
    }

    public final int getVersion() {
        return this.version;
    }
}
