/*
 * Gives MessageBuilder a concrete subclass that only passes its message to the parent.
 */
package com.garlalio.internal;

public final class MessageBuilderAdapter extends MessageBuilder {

    public MessageBuilderAdapter(ProtoMessage message) {
        super(message);
    }
}
