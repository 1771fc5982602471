/*
 * MessageBuilder subtype that adds nothing and only passes the message to the parent constructor.
 */
package com.garlalio.internal;

public final class WrappedMessageFactory extends MessageBuilder {
    public WrappedMessageFactory(ProtoMessage protoMessage) {
        super(protoMessage);
    }
}
