/*
 * Message carrying a version, an optional PayloadConfig and a byte payload, built on
 * ProtoMessage's numbered dispatch. A shared default instance is created and registered when the
 * class loads, newBuilder starts builders from it, and dynamicMethod answers the base class's
 * requests for schema, instances and builders.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ConfigPayloadMessage extends ProtoMessage {
    private static final ConfigPayloadMessage defaultInstance;
    /**
     * Bit 1 records that setConfig was called; setPayload sets no bit.
     */
    private int bitField;
    private PayloadConfig config_;
    /**
     * Starts as EMPTY rather than null, and setPayload refuses null, so getPayload never returns
     * null.
     */
    private ByteString2 payload_ = ByteString2.EMPTY;
    private int version_;

    /**
     * Sets bit 1 even when config is null, and getConfig then still reads as the default config.
     */
    public static void setConfig(ConfigPayloadMessage message, PayloadConfig config) {
        message.config_ = config;
        message.bitField |= 1;
    }

    public static void setPayload(ConfigPayloadMessage message, ByteString2 payload) {
        Objects.requireNonNull(payload);
        message.payload_ = payload;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Requests count from 1, so i=3 gives schema info, 4 a new empty message, 5 a builder and
        // 6 the default instance; every other value returns null.
        int method = i - 1;
        if (method == 2) {
            return new MessageInfo(defaultInstance, "", new Object[]{"", "", "", ""});
        }
        if (method == 3) {
            return new ConfigPayloadMessage();
        }
        if (method == 4) {
            return new ConfigPayloadMessageBuilder(defaultInstance);
        }
        if (method != 5) {
            return null;
        }
        return defaultInstance;
    }

    public final int getVersion() {
        return this.version_;
    }

    public final PayloadConfig getConfig() {
        PayloadConfig config = this.config_;
        return config == null ? PayloadConfig.getDefaultInstance() : config;
    }

    public final ByteString2 getPayload() {
        return this.payload_;
    }

    public static ConfigPayloadMessageBuilder newBuilder() {
        return (ConfigPayloadMessageBuilder) defaultInstance.createBuilder();
    }

    public static ConfigPayloadMessage getDefaultInstance() {
        return defaultInstance;
    }

    static {
        // Registering lets the base class find this default by class when parsing or building.
        ConfigPayloadMessage message = new ConfigPayloadMessage();
        defaultInstance = message;
        ProtoMessage.registerDefaultInstance(ConfigPayloadMessage.class, message);
    }
}
