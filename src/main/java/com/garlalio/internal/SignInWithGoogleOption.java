package com.garlalio.internal;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

import java.util.Collections;

/**
 * Asks for a Google ID token through the "Sign in with Google" flow: for the app's server client
 * id, with a nonce that the returned token must carry.
 */
public final class SignInWithGoogleOption extends CredentialOption {
    public final String serverClientId;
    public final String nonce;

    public SignInWithGoogleOption(String serverClientId, String nonce) {
        super(IdTokenCredential.TYPE, toBundle(serverClientId, nonce), toBundle(serverClientId, nonce), true, false,
                Collections.emptySet());
        this.serverClientId = serverClientId;
        this.nonce = nonce;
    }

    private static Bundle toBundle(String serverClientId, String nonce) {
        Bundle bundle = new Bundle();
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID", serverClientId);
        bundle.putString("com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE", nonce);
        return bundle;
    }
}
