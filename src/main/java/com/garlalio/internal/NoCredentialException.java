package com.garlalio.internal;

public final class NoCredentialException extends CredentialExceptionBase {

    public NoCredentialException(CharSequence errorMessage) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", errorMessage);
    }
}
