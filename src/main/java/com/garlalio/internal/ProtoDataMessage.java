/*
 * Protobuf-style message with a text label, a byte payload and an integer mode, built on
 * ProtoMessage. A shared default instance is registered when the class loads. Builders, parsing
 * and getDefaultInstance all start from that instance. The static setters write fields directly on
 * the message they are given. dynamicMethod maps an operation code to schema info, a fresh
 * instance, a builder or the default instance.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ProtoDataMessage extends ProtoMessage {

    private static final ProtoDataMessage DEFAULT_INSTANCE = new ProtoDataMessage();
    /**
     * The unset values are an empty string and empty bytes, and the setters reject null, so the
     * getters never return null.
     */
    private String label_ = "";
    private ByteString2 payload_ = ByteString2.EMPTY;
    private int mode_;

    static {
        ProtoMessage.registerDefaultInstance(ProtoDataMessage.class, DEFAULT_INSTANCE);
    }

    public static void setLabel(ProtoDataMessage protoDataMessage, String label) {
        Objects.requireNonNull(label);
        protoDataMessage.label_ = label;
    }

    public static void setPayload(ProtoDataMessage protoDataMessage, ByteString2 payload) {
        Objects.requireNonNull(payload);
        protoDataMessage.payload_ = payload;
    }

    public static void setMode(ProtoDataMessage protoDataMessage, int value) {
        // The mode is stored two lower than given. setMode(4) stores 2, and getMode returns 4
        // again. setMode(1) stores -1, which getMode reads back as 1.
        protoDataMessage.mode_ = value - 2;
    }

    public static ProtoBuilder2 newBuilder() {
        return (ProtoBuilder2) DEFAULT_INSTANCE.createBuilder();
    }

    public static ProtoBuilder2 newBuilder(ProtoDataMessage protoDataMessage) {
        MessageBuilder builder = DEFAULT_INSTANCE.createBuilder();
        // The builder starts from the default instance and then merges in the given message's
        // fields.
        builder.mergeFrom(protoDataMessage);
        return (ProtoBuilder2) builder;
    }

    public static ProtoDataMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ProtoDataMessage parseFrom(byte[] data, EmptyMapHolder registry) throws ParseIOException {
        return (ProtoDataMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public final String getLabel() {
        return this.label_;
    }

    public final ByteString2 getPayload() {
        return this.payload_;
    }

    public final int getMode() {
        // Output prefix codes 0 to 5 read as 2 to 7, anything else as 1 (unrecognized).
        return this.mode_ >= 0 && this.mode_ <= 5 ? this.mode_ + 2 : 1;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Codes are shifted down by one before matching. Code 3 gives schema info, 4 a fresh
        // instance, 5 a builder and 6 the default instance. Code 2 and every other code give null.
        return switch (i - 1) {
            case 1 -> null;
            case 2 -> {
                Object[] objArr = {"", "", ""};
                yield new MessageInfo(DEFAULT_INSTANCE, "", objArr);
            }
            case 3 -> new ProtoDataMessage();
            case 4 -> new ProtoBuilder2(DEFAULT_INSTANCE);
            case 5 -> DEFAULT_INSTANCE;
            default -> null;
        };
    }
}
