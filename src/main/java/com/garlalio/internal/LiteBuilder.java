/*
 * Builder that passes its default message straight through to MessageBuilder.
 */
package com.garlalio.internal;

public final class LiteBuilder extends MessageBuilder {
    public LiteBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
