/*
 * Builder for a ProtoMessage that only passes its default instance to MessageBuilder.
 */
package com.garlalio.internal;

public final class ProtoLiteMessageBuilder extends MessageBuilder {

    public ProtoLiteMessageBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
