/*
 * A message type holding an optional config, a count and a byte payload, with a default instance
 * registered when the class loads. parseFrom decodes bytes using that default instance as the
 * prototype. Bit 0 of presenceBits_ records that setConfig was called, and getConfig falls back to
 * the ConfigOptions default while the field is null.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class RequestMessage extends ProtoMessage {
    private static final RequestMessage DEFAULT_INSTANCE;
    private ConfigOptions config_;
    private int count_;
    private int presenceBits_;
    private ByteString2 payload_ = ByteString2.EMPTY;

    static {
        RequestMessage t = new RequestMessage();
        DEFAULT_INSTANCE = t;
        ProtoMessage.registerDefaultInstance(RequestMessage.class, t);
    }

    public static RequestMessageBuilder newBuilder() {
        return (RequestMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static RequestMessage parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (RequestMessage) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setConfig(RequestMessage requestMessage, ConfigOptions configOptions) {
        requestMessage.config_ = configOptions;
        // Bit 0 is set even when configOptions is null; getConfig then still returns the
        // ConfigOptions default.
        requestMessage.presenceBits_ |= 1;
    }

    public static void setData(RequestMessage requestMessage, ByteString2 payload) {
        Objects.requireNonNull(payload);
        requestMessage.payload_ = payload;
    }

    public final int getCount() {
        return this.count_;
    }

    public final ConfigOptions getConfig() {
        ConfigOptions configOptions = this.config_;
        // A message with no config gives back the shared default instead of null.
        return configOptions == null ? ConfigOptions.getDefaultInstance() : configOptions;
    }

    public final ByteString2 getPayload() {
        return this.payload_;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // Uses the same mapping as ConfigMessage4: i = 3 gives the info, 4 a new message, 5 a
        // builder, 6 the default instance, and anything else null.
        int index = i - 1;
        if (index != 2) {
            if (index == 3) {
                return new RequestMessage();
            }
            if (index != 4) {
                if (index != 5) {
                    return null;
                }
                return DEFAULT_INSTANCE;
            }
            return new RequestMessageBuilder(DEFAULT_INSTANCE);
        }
        return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", "", ""});
    }
}
