/*
 * MessageBuilder subclass with no behaviour of its own beyond passing its message up.
 */
package com.garlalio.internal;

public final class ProtoWrapper extends MessageBuilder {
    public ProtoWrapper(ProtoMessage protoMessage) {
        super(protoMessage);
    }
}
