/*
 * Holds an HMAC key message: a version, the nested params and the key bytes. The static block
 * builds and registers the default instance that getDefaultInstance, newBuilder and dynamicMethod
 * hand out. The static setters change the message in place. setParams and setKeyValue refuse null.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The HMAC key message: format version, the parameters and the key bytes. */
public final class HmacKeyProto extends ProtoMessage {
    private static final HmacKeyProto DEFAULT_INSTANCE;
    private int version = 0;
    private HmacParamsProto params;
    /**
     * Starts as ByteString2.EMPTY, and setKeyValue refuses null, so a fresh message reads back an
     * empty key rather than null.
     */
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        DEFAULT_INSTANCE = new HmacKeyProto();
        ProtoMessage.registerDefaultInstance(HmacKeyProto.class, DEFAULT_INSTANCE);
    }

    public static HmacKeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static WrappedMessageFactory newBuilder() {
        // Works only after the static block has registered DEFAULT_INSTANCE, because the builder
        // comes from it.
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(HmacKeyProto message, HmacParamsProto value) {
        message.params = Objects.requireNonNull(value);
    }

    public static void setKeyValue(HmacKeyProto message, ByteString2 value) {
        message.keyValue = Objects.requireNonNull(value);
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Same dispatch as the other messages: i = 3 gives the field layout, 4 a new message, 5 a
        // factory, 6 the default, anything else null.
        switch (i - 1) {
            case 2:
                // version = 1, params = 2, key_value = 3.
                return new MessageInfo(DEFAULT_INSTANCE, "\0\3\0\0\1\3\3\0\0\0\1\13\2\t\3\n", new Object[]{"version", "params", "keyValue"});
            case 3:
                return new HmacKeyProto();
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

    public final HmacParamsProto getParams() {
        // Falls back to HmacParamsProto's default instance while params is unset.
        return this.params == null ? HmacParamsProto.getDefaultInstance() : this.params;
    }

    public final ByteString2 getKeyValue() {
        return this.keyValue;
    }
}
