/*
 * Protobuf-lite style message with three fields: an optional ConfigMessage3 details, an int
 * version and a byte-string payload. Static setters change a given instance in place. newBuilder
 * and parseFrom both go through the registered default instance. dynamicMethod answers the
 * runtime's requests for schema info, new instances, builders and the default.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class CaptureRequest extends ProtoMessage {
    /**
     * Bit 1 records that details was explicitly set.
     */
    private int bitField;
    public static final int NONE = 0;
    private static final CaptureRequest DEFAULT_INSTANCE;
    private ConfigMessage3 details;
    private int version;
    private ByteString2 payload;

    static {
        DEFAULT_INSTANCE = new CaptureRequest();
        // Registering the default instance lets the base class find it for parsing and builder
        // creation.
        ProtoMessage.registerDefaultInstance(CaptureRequest.class, DEFAULT_INSTANCE);
    }

    public CaptureRequest() {
        // Starts as EMPTY, and setPayload rejects null, so getPayload never returns null.
        payload = ByteString2.EMPTY;
    }

    public static void setDetails(CaptureRequest request, ConfigMessage3 configMessage3) {
        request.details = configMessage3;
        // Sets the presence bit alongside the value so the field counts as set.
        request.bitField |= 1;
    }

    public static void setVersion(CaptureRequest request) {
        // Takes no value; the version is always reset to 0.
        request.version = 0;
    }

    public static CaptureRequestBuilder newBuilder() {
        return (CaptureRequestBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static CaptureRequest parseFrom(ByteString2 byteString2, EmptyMapHolder extensionRegistryLite)
            throws ParseIOException {
        return (CaptureRequest) ProtoMessage.parseFrom(DEFAULT_INSTANCE, byteString2, extensionRegistryLite);
    }

    public static void setPayload(CaptureRequest request, ArrayBytes byteString) {
        Objects.requireNonNull(byteString);
        request.payload = byteString;
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Shifted by one, so method 3 returns the schema info, 4 a new instance, 5 a builder and 6
        // the default instance; any other value returns null.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[] { "", "", "", "" });
            case 3:
                return new CaptureRequest();
            default:
                return null;
            case 4:
                return new CaptureRequestBuilder(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }

    public final int getVersion() {
        return version;
    }

    public final ConfigMessage3 getDetails() {
        ConfigMessage3 current = details;
        if (current == null) {
            // Unset details read as the ConfigMessage3 default instead of null.
            current = ConfigMessage3.getDefaultInstance();
        }
        return current;
    }

    public final ByteString2 getPayload() {
        return payload;
    }
}
