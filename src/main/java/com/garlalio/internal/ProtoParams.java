/*
 * Defines a generated message that exposes only an int version and has no setter. Its default
 * instance registers itself when the class loads and serves both as the parse template and as
 * getDefaultInstance.
 */
package com.garlalio.internal;

/**
 * Key format that carries only its version.
 */
public final class ProtoParams extends ProtoMessage {
    private static final ProtoParams DEFAULT_INSTANCE;
    private int version;

    static {
        ProtoParams defaultInstance = new ProtoParams();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(ProtoParams.class, defaultInstance);
    }

    public static ProtoParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Goes through ProtoMessage.parseFrom, so the result is frozen and a failed initialization
     * check surfaces as ParseIOException.
     */
    public static ProtoParams parseFrom(ByteString2 data, EmptyMapHolder registry) throws ParseIOException {
        return (ProtoParams) ProtoMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    public final int getVersion() {
        return version;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // As in the other messages, case n answers method n + 1; method 1 returns null, so
        // initialization is always checked by the schema.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
            case 3:
                return new ProtoParams();
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
