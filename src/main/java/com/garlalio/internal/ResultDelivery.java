/*
 * A Runnable that hands one outcome to a credential callback, so the delivery can be queued on an
 * executor.
 */
package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

public final class ResultDelivery implements Runnable {

    public final int kind;

    public final CredentialManagerCallback callback;
    public final FormattedException result;

    public ResultDelivery(CredentialManagerCallback credentialCallback, FormattedException exception, int kind) {
        this.kind = kind;
        this.callback = credentialCallback;
        this.result = exception;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 passes the stored exception field, which may be null, to onResult.
                callback.onResult(this.result);
                break;
            default:
                FormattedException formattedException = this.result;
                if (formattedException == null) {
                    // Every other kind reports an error, and a new CredentialException is
                    // substituted when none was given.
                    formattedException = new CredentialException("No provider data returned", 2);
                }
                callback.onError(formattedException);
                break;
        }
    }

}
