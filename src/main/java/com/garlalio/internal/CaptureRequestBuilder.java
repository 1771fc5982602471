package com.garlalio.internal;

/**
 * Builder of {@link CaptureRequest}; the setters live on the message class.
 */
public final class CaptureRequestBuilder extends MessageBuilder {
    public CaptureRequestBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
