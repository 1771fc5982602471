/*
 * Credential error carrying a type string and a message. The first constructor rejects an empty
 * type only after the parent constructor has run. The second picks between two fixed types: kind 2
 * gives the unknown type, and any other kind gives the interrupted type.
 */
package com.garlalio.internal;

public final class CredentialException extends FormattedException {
    public CredentialException(String type, CharSequence message) {
        super(type, message);
        if (type.length() <= 0) {
            ThrowingDispatcher.throwIllegalArgument("type must not be empty");
            throw null;
        }
    }

    public CredentialException(CharSequence message, int kind) {
        super(kind == 2 ? "android.credentials.GetCredentialException.TYPE_UNKNOWN" : "android.credentials.GetCredentialException.TYPE_INTERRUPTED", message);
    }
}
