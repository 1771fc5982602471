/*
 * Holds the proto form of X-AES-GCM parameters as serialized: a version and an optional nested
 * params message. Callers get a builder from newBuilder, call copyOnWrite, set params through the
 * static setter on the builder's instance and then build. parseFrom reads bytes back against the
 * registered default instance. dynamicMethod answers the base class's requests for the schema,
 * fresh instances, builders and the default.
 */
package com.garlalio.internal;

import java.util.Objects;

/** The X-AES-GCM key format message: format version and the parameters. */
public final class XAesGcmKeyFormat extends ProtoMessage {
    private static final XAesGcmKeyFormat DEFAULT_INSTANCE;
    private int version = 0;
    private XAesGcmParamsProto params;

    static {
        DEFAULT_INSTANCE = new XAesGcmKeyFormat();
        ProtoMessage.registerDefaultInstance(XAesGcmKeyFormat.class, DEFAULT_INSTANCE);
    }

    public static WrappedMessageFactory newBuilder() {
        return (WrappedMessageFactory) DEFAULT_INSTANCE.createBuilder();
    }

    public static XAesGcmKeyFormat parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistry) throws ParseIOException {
        return (XAesGcmKeyFormat) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistry);
    }

    public static void setParams(XAesGcmKeyFormat message, XAesGcmParamsProto params) {
        Objects.requireNonNull(params);
        message.params = params;
    }

    @Override
    public final Object dynamicMethod(int i) {
        // The code is shifted by one: i of 3 gives the schema, 4 a new empty message, 5 a builder
        // factory and 6 the shared default; any other value gives null.
        switch (i - 1) {
            case 2:
                // version = 1 (uint32) and params = 3 (message).
                return new MessageInfo(DEFAULT_INSTANCE, "\0\2\0\0\1\3\2\0\0\0\1\13\3\t", new Object[]{"version", "params"});
            case 3:
                return new XAesGcmKeyFormat();
            case 4:
                return new WrappedMessageFactory(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public final int getVersion() {
        return this.version;
    }

    public final XAesGcmParamsProto getParams() {
        // An unset params reads as the shared default, so getParams().getSaltSize() gives 0
        // instead of failing on null.
        return this.params == null ? XAesGcmParamsProto.getDefaultInstance() : this.params;
    }
}
