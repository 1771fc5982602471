package com.garlalio.internal;

public final class IntValueMessage extends ProtoMessage {
    private static final IntValueMessage DEFAULT_INSTANCE;
    private int value_;

    public static ProtoMessageBuilder newBuilder() {
        return (ProtoMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static IntValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setValue(IntValueMessage message, int value) {
        message.value_ = value;
    }

    @Override
    public final Object dynamicMethod(int phase) {
        switch (phase - 1) {
            case 2:
                Object[] objects = {""};
                return new MessageInfo(DEFAULT_INSTANCE, "", objects);
            case 3:
                return new IntValueMessage();
            case 4:
                return new ProtoMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    static {
        IntValueMessage messageInfo = new IntValueMessage();
        DEFAULT_INSTANCE = messageInfo;
        registerDefaultInstance(IntValueMessage.class, messageInfo);
    }

    public final int getValue() {
        return this.value_;
    }
}
