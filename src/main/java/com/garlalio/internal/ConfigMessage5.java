package com.garlalio.internal;

import java.util.Objects;

/**
 * Counter-mode key: its parameters and the key bytes.
 */
public final class ConfigMessage5 extends ProtoMessage {
    private static final ConfigMessage5 DEFAULT_INSTANCE;
    private int bitField0;
    private SegmentHolder params;
    private ByteString2 keyValue = ByteString2.EMPTY;

    static {
        ConfigMessage5 defaultInstance = new ConfigMessage5();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ConfigMessage5.class, defaultInstance);
    }

    public static MessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static void setParams(ConfigMessage5 key, SegmentHolder params) {
        key.params = params;
        key.bitField0 |= 1;
    }

    public static void setKeyValue(ConfigMessage5 key, ByteString2 keyValue) {
        Objects.requireNonNull(keyValue);
        key.keyValue = keyValue;
    }

    @Override
    public final Object dynamicMethod(int method) {
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
            case 3:
                return new ConfigMessage5();
            case 4:
                return new ProtoLiteMessageBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
