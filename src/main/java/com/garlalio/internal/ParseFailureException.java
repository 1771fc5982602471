/*
 * QrException subtype that passes its type string and message straight through.
 */
package com.garlalio.internal;

public final class ParseFailureException extends QrException {
    public ParseFailureException(String str, CharSequence charSequence) {
        super(str, charSequence);
    }
}
