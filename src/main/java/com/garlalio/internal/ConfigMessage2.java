/*
 * Message holding an optional DeviceConfig and a version on top of ProtoMessage. One default
 * instance, registered at class load, backs newBuilder, parseFrom and dynamicMethod.
 */
package com.garlalio.internal;

public final class ConfigMessage2 extends ProtoMessage {
    public static final int DEFAULT_FIELD = 0;
    private static final ConfigMessage2 DEFAULT_INSTANCE;
    private int bitField;
    private DeviceConfig config;
    private int version;

    static {
        // Registration happens in the static block so the default instance exists before
        // newBuilder or parseFrom can use it.
        ConfigMessage2 DEFAULT_INSTANCE2 = new ConfigMessage2();
        DEFAULT_INSTANCE = DEFAULT_INSTANCE2;
        ProtoMessage.registerDefaultInstance(ConfigMessage2.class, DEFAULT_INSTANCE2);
    }

    public static ConfigBuilder newBuilder(){
        return (ConfigBuilder) ((ProtoMessage) DEFAULT_INSTANCE).createBuilder();
    }

    public static ConfigMessage2 parseFrom(ByteString2 data, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (ConfigMessage2) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static void setConfig(ConfigMessage2 configMessage, DeviceConfig config2) {
        configMessage.config = config2;
        // Bit 0 of bitField records that config was set.
        configMessage.bitField |= 1;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Codes shift down by one: method 3 returns the message info, 4 a new empty message, 5 a
        // builder, 6 the default instance, and any other code returns null.
        int ordinal = method - 1;
        if (ordinal == 2) {
            return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        } else if (ordinal == 3) {
            return new ConfigMessage2();
        } else {
            if (ordinal == 4) {
                return new ConfigBuilder(DEFAULT_INSTANCE);
            }
            if (ordinal != 5) {
                return null;
            }
            return DEFAULT_INSTANCE;
        }
    }

    public final int getVersion() {
        return this.version;
    }

    public final DeviceConfig getConfig() {
        DeviceConfig deviceConfig = this.config;
        // An unset config reads as the DeviceConfig default, never null.
        return deviceConfig == null ? DeviceConfig.getDefaultInstance() : deviceConfig;
    }
}
