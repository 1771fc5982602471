package com.garlalio.internal;

import android.os.Bundle;

import androidx.credentials.Credential;

/**
 * A credential read back from its type and bundle. Kind 0 is a digital credential (value = its
 * request JSON), 1 a password (value = the password), 2 a passkey (value = the authentication
 * response JSON); the (type, data) form is a restore credential, whose value stays in data.
 */
public final class CredentialResponse extends Credential {
    private static final String[] TYPES = {"androidx.credentials.TYPE_DIGITAL_CREDENTIAL",
            "android.credentials.TYPE_PASSWORD_CREDENTIAL", "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"};
    public final String value;

    public CredentialResponse(String value, int kind, Bundle data) {
        super(TYPES[kind], data);
        this.value = value;
    }

    public CredentialResponse(String type, Bundle data) {
        super(type, data);
        this.value = null;
    }
}
