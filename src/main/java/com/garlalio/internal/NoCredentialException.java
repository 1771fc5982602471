/*
 * Credential exception whose type string is fixed to the no-credential type, with a message
 * supplied by the caller.
 */
package com.garlalio.internal;

public final class NoCredentialException extends FormattedException {

    public NoCredentialException(CharSequence errorMessage) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage);
    }
}
