/*
 * Adds nothing to MessageBuilder: callers set fields through the message's static setters on the
 * builder's instance.
 */
package com.garlalio.internal;

/** Builder of {@link EllipticCurveKeyFormat} messages. */
public final class EllipticCurveKeyFormatBuilder extends MessageBuilder {
    public EllipticCurveKeyFormatBuilder(ProtoMessage defaultInstance) {
        super(defaultInstance);
    }
}
