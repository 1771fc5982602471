/*
 * A protocol-buffer-style message with an int value and an optional nested IntValueMessage. A
 * shared default instance, registered with ProtoMessage at class load, backs newBuilder, parseFrom
 * and the dispatch in dynamicMethod.
 */
package com.garlalio.internal;

public final class ConfigValueMessage extends ProtoMessage {
    private static final ConfigValueMessage DEFAULT_INSTANCE;
    private int value;

    private IntValueMessage config;

    /**
     * Bit 0x1 records that config was set; setValue sets no bit, so only config has a presence
     * flag.
     */
    private int bitField0;
    static {
        ConfigValueMessage protoMessage = new ConfigValueMessage();
        DEFAULT_INSTANCE = protoMessage;
        ProtoMessage.registerDefaultInstance(ConfigValueMessage.class, protoMessage);
    }

    public static ConfigValueBuilder newBuilder() {
        return (ConfigValueBuilder) ConfigValueMessage.DEFAULT_INSTANCE.createBuilder();
    }

    public final int getValue() {
        return this.value;
    }

    public final IntValueMessage getConfig() {
        // Never returns null: an unset config reads as IntValueMessage's default instance.
        IntValueMessage config;
        config = this.config;
        if (config == null) {
            config = IntValueMessage.getDefaultInstance();
        }
        return config;
    }

    @Override
    public final Object dynamicMethod(int i) {
        int i2;
        // The argument is shifted down by one before dispatch. An argument of 3 returns message
        // info over the default instance, 4 a new empty message, 5 a builder on the default
        // instance, and 6 the default instance itself; any other value returns null.
        i2 = i - 1;
        if (i2 != 2) {
            if (i2 != 3) {
                if (i2 != 4) {
                    if (i2 != 5) {
                        return null;
                    }
                    return ConfigValueMessage.DEFAULT_INSTANCE;
                }
                return new ConfigValueBuilder(ConfigValueMessage.DEFAULT_INSTANCE);
            }
            return new ConfigValueMessage();
        }
        Object[] objs;
        objs = new Object[3];
        objs[0] = "";
        objs[1] = "";
        objs[2] = "";
        return new MessageInfo(ConfigValueMessage.DEFAULT_INSTANCE, "", objs);
    }

    public static ConfigValueMessage parseFrom(ByteString2 byteString, EmptyMapHolder extensionRegistryLite)
            throws ParseIOException {
        // Parsing starts from the shared default instance and casts the result back to this class.
        return (ConfigValueMessage) ProtoMessage.parseFrom(ConfigValueMessage.DEFAULT_INSTANCE,
                byteString, extensionRegistryLite);
    }

    public static void setValue(ConfigValueMessage message, int value) {
        message.value = value;
    }

    public static void setConfig(ConfigValueMessage message, IntValueMessage config) {
        message.config = config;
        message.bitField0 |= 1;
    }

}
