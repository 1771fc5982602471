/*
 * Protocol buffer message with an int value and an optional string-valued sub-message whose
 * presence is tracked in bit 0 of bitField0_. One default instance is created and registered in
 * the static block, and newBuilder, parseFrom and dynamicMethod all build on it.
 */
package com.garlalio.internal;

public final class ProtoMessage5 extends ProtoMessage {
    public static final int DEFAULT_TAG = 0;
    private static final ProtoMessage5 DEFAULT_INSTANCE = new ProtoMessage5();
    private int bitField0_;
    private int value_;
    private StringValueMessage subMessage_;

    static {
        ProtoMessage.registerDefaultInstance(ProtoMessage5.class, DEFAULT_INSTANCE);
    }

    public static ProtoMessage5Builder newBuilder() {
        return (ProtoMessage5Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoMessage5 parseFrom(ByteString2 byteString2, EmptyMapHolder extensions) throws ParseIOException {
        return (ProtoMessage5) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensions);
    }

    public static void setSubMessage(ProtoMessage5 protoMessage5, StringValueMessage stringValueMessage) {
        protoMessage5.subMessage_ = stringValueMessage;
        // Setting bit 0 records that the sub-message was set explicitly.
        protoMessage5.bitField0_ |= 1;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Shifts the code down by one: 3 yields message info, 4 a new empty message, 5 a builder,
        // 6 the default instance, and any other code null.
        int i2 = i - 1;
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new ProtoMessage5Builder(DEFAULT_INSTANCE);
            }
            return new ProtoMessage5();
        }
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
    }

    public final int getValue() {
        return this.value_;
    }

    public final StringValueMessage getSubMessage() {
        StringValueMessage stringValueMessage = this.subMessage_;
        // An unset field reads as the shared default StringValueMessage, never null.
        return stringValueMessage == null ? StringValueMessage.getDefaultInstance() : stringValueMessage;
    }
}
