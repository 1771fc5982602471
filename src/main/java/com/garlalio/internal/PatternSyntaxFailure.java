/*
 * A QrException that carries a message together with the related text.
 */
package com.garlalio.internal;

public final class PatternSyntaxFailure extends QrException {
    public PatternSyntaxFailure(String message, CharSequence text) {
        super(message, text);
    }
}
