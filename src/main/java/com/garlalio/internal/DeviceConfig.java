/*
 * Protobuf-lite message holding a key URI string and an optional data key template. The static
 * setters change an instance in place, parseFrom decodes through the shared default instance, and
 * dynamicMethod hands the runtime its builders, new instances and the default by method code.
 */
package com.garlalio.internal;

import java.util.Objects;

/**
 * Key format of an envelope key: the KMS key URI and the template of the data key.
 */
public final class DeviceConfig extends ProtoMessage {
    private static final DeviceConfig DEFAULT_INSTANCE;
    /**
     * Bit 0 marks that a data key template was set; setDekTemplate sets it.
     */
    private int bitField0;
    private String kekUri = "";
    private ProtoDataMessage dekTemplate;

    static {
        DeviceConfig defaultInstance = new DeviceConfig();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(DeviceConfig.class, defaultInstance);
    }

    public static DeviceConfig getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceConfig parseFrom(ByteString2 data, EmptyMapHolder registry) throws ParseIOException {
        return (DeviceConfig) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public static void setKekUri(DeviceConfig config, String kekUri) {
        // A null URI is rejected with a NullPointerException.
        Objects.requireNonNull(kekUri);
        config.kekUri = kekUri;
    }

    public static void setDekTemplate(DeviceConfig config, ProtoDataMessage dekTemplate) {
        config.dekTemplate = dekTemplate;
        config.bitField0 |= 1;
    }

    public final String getKekUri() {
        return kekUri;
    }

    public final ProtoDataMessage getDekTemplate() {
        // An unset template reads as the ProtoDataMessage default instance, never null.
        return dekTemplate == null ? ProtoDataMessage.getDefaultInstance() : dekTemplate;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // The code is shifted down by one: method 4 reaches case 3 and returns a new DeviceConfig.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
            case 3:
                return new DeviceConfig();
            case 4:
                return new ProtoLiteBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                // Any other method code returns null.
                return null;
        }
    }
}
