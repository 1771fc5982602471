/*
 * Adds nothing to MessageBuilder; it only passes its ProtoMessage to the superclass.
 */
package com.garlalio.internal;

public final class CarSessionWrapper extends MessageBuilder {
    public CarSessionWrapper(ProtoMessage c) {
        super(c);
    }
}
