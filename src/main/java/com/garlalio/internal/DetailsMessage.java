/*
 * Protobuf-style message with a mode, an optional sub-message and a payload. Static helpers change
 * the fields, a shared default instance is registered when the class loads, and dynamicMethod
 * supplies schema info, new instances and builders.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class DetailsMessage extends ProtoMessage {
    public static final int VERSION = 0;
    private int bitField;
    private int mode;
    private SubMessage subMessage;
    private ByteString2 payload = ByteString2.EMPTY;
    private static final DetailsMessage DEFAULT_INSTANCE = new DetailsMessage();

    public static void setSubMessage(DetailsMessage message, SubMessage subMessage) {
        message.subMessage = subMessage;
        // Bit 1 of bitField records that the sub-message has been set.
        message.bitField |= 1;
    }

    public static void setPayload(DetailsMessage message, ByteString2 payload) {
        // Null is rejected with NullPointerException, so payload is never null; it starts as
        // ByteString2.EMPTY.
        Objects.requireNonNull(payload);
        message.payload = payload;
    }

    public static void clearMode(DetailsMessage message) {
        message.mode = 0;
    }

    public static DetailsMessageBuilder newBuilder() {
        return (DetailsMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DetailsMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static DetailsMessage parseFrom(ByteString2 data, EmptyMapHolder registry) throws ParseIOException {
        return (DetailsMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    static {
        // DEFAULT_INSTANCE is declared above this block, so static initialization has already
        // assigned it by the time it is registered.
        ProtoMessage.registerDefaultInstance(DetailsMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(int methodToDispatch) {
        // The dispatch code is shifted by one: code 3 gives schema info, 4 a fresh message, 5 a
        // builder and 6 the default instance. Any other code gives null.
        switch (methodToDispatch - 1) {
            case 2:
                Object[] os = {"", "", "", ""};
                DetailsMessage defaultInstance = DEFAULT_INSTANCE;
                return new MessageInfo(defaultInstance, "", os);
            case 3:
                return new DetailsMessage();
            case 4:
                return new DetailsMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getMode() {
        return this.mode;
    }

    public final SubMessage getSubMessage() {
        SubMessage sub = this.subMessage;
        // An unset sub-message reads as SubMessage's default instance rather than null.
        return sub == null ? SubMessage.getDefaultInstance() : sub;
    }

    public final ByteString2 getPayload() {
        return this.payload;
    }
}
