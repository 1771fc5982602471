/*
 * Protobuf-lite style message holding one optional ConfigDetails field. A single default instance
 * is created and registered in the static initializer; newBuilder and parseFrom both work from it,
 * and dynamicMethod answers the runtime's requests for schema info, new instances, builders and
 * that default. Presence of config is tracked by bit 1 of flags, which setConfig sets.
 */
package com.garlalio.internal;

public final class ConfigMessage extends ProtoMessage {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int flags;
    private ConfigDetails config;

    static {
        // Runs once on class load, before any static method can run, so parseFrom and newBuilder
        // always see a registered default instance.
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        ProtoMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    public static LiteBuilder newBuilder() {
        return (LiteBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ConfigMessage parseFrom(ByteString2 byteString2, EmptyMapHolder emptyMapHolder) throws ParseIOException {
        return (ConfigMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, emptyMapHolder);
    }

    public static void setConfig(ConfigMessage configMessage, ConfigDetails configDetails) {
        configMessage.config = configDetails;
        // Bit 1 marks config as present; passing null still sets the bit.
        configMessage.flags |= 1;
    }

    @Override // com.garlalio.internal.ProtoMessage
    public final Object dynamicMethod(int i) {
        // Shifts the request code to a zero-based ordinal: i = 3 gives 2 and returns the
        // MessageInfo, 4 a new empty message, 5 a builder, 6 the default instance; any other code
        // returns null.
        int ordinal = i - 1;
        if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal != 4) {
                    if (ordinal != 5) {
                        return null;
                    }
                    return DEFAULT_INSTANCE;
                }
                return new LiteBuilder(DEFAULT_INSTANCE);
            }
            return new ConfigMessage();
        }
        Object[] fieldNames = {"", ""};
        ConfigMessage configMessage = DEFAULT_INSTANCE;
        return new MessageInfo(configMessage, "", fieldNames);
    }

    public final ConfigDetails getConfig() {
        ConfigDetails configDetails = this.config;
        // Never returns null: an unset field yields ConfigDetails' default instance.
        return configDetails == null ? ConfigDetails.getDefaultInstance() : configDetails;
    }
}
