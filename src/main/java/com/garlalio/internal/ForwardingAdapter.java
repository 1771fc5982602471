/*
 * Adds nothing to MessageBuilder; the message goes straight to its constructor.
 */
package com.garlalio.internal;

public final class ForwardingAdapter extends MessageBuilder {
    public ForwardingAdapter(ProtoMessage msg) {
        super(msg);
    }
}
