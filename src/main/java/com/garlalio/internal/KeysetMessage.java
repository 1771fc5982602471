/*
 * Protobuf-lite style message with a version, a key-info submessage and two byte-string fields. A
 * static block creates and registers its single default instance. Builders, parsing and
 * dynamicMethod all start from that default instance. The static setters are how the builder
 * changes fields, and getters never return null.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public final class KeysetMessage extends ProtoMessage {
    public static final int DEFAULT_VERSION = 0;
    private static final KeysetMessage DEFAULT_INSTANCE;
    /**
     * Bit 0 records that keyInfo was set explicitly through setKeyInfo.
     */
    private int bitField0;
    private int version;
    private SettingsListProto keyInfo;
    private ByteString2 valueBytes;
    private ByteString2 altBytes;

    public KeysetMessage() {
        // Both byte fields start as EMPTY, and their setters reject null, so they are never null.
        this.altBytes = this.valueBytes = ByteString2.EMPTY;
    }

    static {
        DEFAULT_INSTANCE = new KeysetMessage();
        // Registering under the class lets generic message code find the default instance for this
        // type.
        registerDefaultInstance(KeysetMessage.class, DEFAULT_INSTANCE);
    }

    public static void setKeyInfo(KeysetMessage message, SettingsListProto value) {
        message.keyInfo = value;
        message.bitField0 |= 1;
    }

    public static void clearVersion(KeysetMessage message) {
        // Resets to 0, the same value as DEFAULT_VERSION.
        message.version = 0;
    }

    public static void setValueBytes(KeysetMessage message, ByteString2 value) {
        Objects.requireNonNull(value);
        message.valueBytes = value;
    }

    public static void setAltBytes(KeysetMessage message, ByteString2 value) {
        Objects.requireNonNull(value);
        message.altBytes = value;
    }

    public static MessageBuilder2 newBuilder() {
        return (MessageBuilder2) DEFAULT_INSTANCE.createBuilder();
    }

    public static KeysetMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeysetMessage parseFrom(ByteString2 data, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (KeysetMessage) parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static KeysetMessage parseFrom(InputStream input, EmptyMapHolder extensionRegistry) throws IOException {
        // The whole stream is read into memory before parsing, and the read blocks until the
        // stream ends.
        return (KeysetMessage) parseFrom(DEFAULT_INSTANCE, input.readAllBytes(), extensionRegistry);
    }

    public final ByteString2 getAltBytes() {
        return altBytes;
    }

    // Returns the message info, a new message, a builder or the default instance, by method kind.
    @Override
    public final Object dynamicMethod(int i) {
        // The switch subtracts one first. For example, kind 3 lands on case 2 and returns the
        // message info, and kind 6 returns the default instance. Kinds outside 3 to 6 return null.
        switch (i - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", "", ""});
            case 3:
                return new KeysetMessage();
            case 4:
                return new MessageBuilder2(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getVersion() {
        return version;
    }

    public final SettingsListProto getKeyInfo() {
        SettingsListProto lite = keyInfo;
        // When keyInfo was never set, the submessage's default instance is returned instead of
        // null.
        return lite == null ? SettingsListProto.getDefaultInstance() : lite;
    }

    public final ByteString2 getValueBytes() {
        return valueBytes;
    }
}
