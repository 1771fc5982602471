/*
 * MessageBuilder subtype whose only constructor passes an immutable ProtoMessage straight to the
 * base class.
 */
package com.garlalio.internal;

public final class WrapperAdapter extends MessageBuilder {
    public WrapperAdapter(ProtoMessage immutableMessage) {
        super(immutableMessage);
    }
}
