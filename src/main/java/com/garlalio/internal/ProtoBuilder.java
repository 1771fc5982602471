/*
 * Builder for a protobuf message, seeded from the given default instance.
 */
package com.garlalio.internal;

public final class ProtoBuilder extends MessageBuilder {
    public ProtoBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
