/*
 * A concrete MessageBuilder that only passes its ProtoMessage to the parent constructor.
 */
package com.garlalio.internal;

public final class MessageBuilder3 extends MessageBuilder {
    public MessageBuilder3(ProtoMessage protoMessage) {
        super(protoMessage);
    }
}
