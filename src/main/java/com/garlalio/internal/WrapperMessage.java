/*
 * Builder that passes its proto message straight to MessageBuilder's constructor.
 */
package com.garlalio.internal;

public final class WrapperMessage extends MessageBuilder {
    public WrapperMessage(ProtoMessage protoMessage) {
        super(protoMessage);
    }
}
