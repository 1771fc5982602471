/*
 * A protobuf-style message holding one byte-string value. A shared default instance is created and
 * registered when the class loads, and parseFrom and newBuilder both start from that instance.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class KeyTemplateProto extends ProtoMessage {
    private static final KeyTemplateProto DEFAULT_INSTANCE;
    static {
        KeyTemplateProto defaultInstance = new KeyTemplateProto();
        DEFAULT_INSTANCE = defaultInstance;
        // Registration happens in the static block, so the default instance is registered before
        // the class is first used.
        ProtoMessage.registerDefaultInstance(KeyTemplateProto.class, defaultInstance);
    }

    public static final int VERSION = 0;

    private int bitField;
    public final int getBitField() { return this.bitField; }

    private ByteString2 value;

    public final ByteString2 getValue() { return this.value; }


    public static void setValue(KeyTemplateProto msg, ByteString2 value) {
        // A null value throws NullPointerException; a message that is never set keeps
        // ByteString2.EMPTY from the constructor.
        Objects.requireNonNull(value);
        msg.value = value;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Codes are shifted down by one: 3 gives message info, 4 a new instance, 5 a builder and 6
        // the default instance. Any other code returns null.
        switch (method - 1) {
            case 2: return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", ""});
            case 3: return new KeyTemplateProto();
            case 4: return new KeyTemplateBuilder(DEFAULT_INSTANCE);
            case 5: return DEFAULT_INSTANCE;
        }
        return null;
    }

    public KeyTemplateProto() {
        this.value = ByteString2.EMPTY;
    }

    public static KeyTemplateProto parseFrom(final ByteString2 prefixedSerializedPrimaryId, final EmptyMapHolder deterministic) throws ParseIOException {
        return (KeyTemplateProto)ProtoMessage.parseFrom(DEFAULT_INSTANCE, prefixedSerializedPrimaryId, deterministic);
    }

    public static KeyTemplateBuilder newBuilder() {
        return (KeyTemplateBuilder)DEFAULT_INSTANCE.createBuilder();
    }
}
