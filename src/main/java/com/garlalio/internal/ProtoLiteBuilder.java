/*
 * Builder for a ProtoMessage that only passes its default instance to MessageBuilder.
 */
package com.garlalio.internal;

public final class ProtoLiteBuilder extends MessageBuilder {

    public ProtoLiteBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
