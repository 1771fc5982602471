/*
 * Holds a single string field, and registers its default instance in a static initializer so that
 * parsing and builders can find it by class. Instances come from parseFrom, newBuilder or
 * dynamicMethod; setValue is static, takes the target instance and rejects null. dynamicMethod
 * subtracts one from its argument: 3 yields the schema info, 4 a new empty message, 5 a builder
 * and 6 the default instance, while any other value gives null.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class StringValueMessage extends ProtoMessage {
    private static final StringValueMessage DEFAULT_INSTANCE = new StringValueMessage();

    private String value = "";

    static {
        ProtoMessage.registerDefaultInstance(StringValueMessage.class, DEFAULT_INSTANCE);
    }

    public static ValueMessageBuilder newBuilder() {
        return (ValueMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static StringValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static StringValueMessage parseFrom(ByteString2 data, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (StringValueMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public final String getValue() {
        return this.value;
    }

    public static void setValue(StringValueMessage instance, String value) {
        Objects.requireNonNull(value);
        instance.value = value;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
            case 3:
                return new StringValueMessage();
            case 4:
                return new ValueMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
