/*
 * Adapts the platform credential provider to the app's CredentialManagerDelegate. Each call
 * forwards to one CredentialProviderFrameworkImpl built from the construction context. Results
 * reach the caller's callback through the executor the caller passes.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialProviderFrameworkImpl;
import androidx.credentials.GetCredentialRequest;

import java.util.concurrent.Executor;

/** The platform credential manager (API 34 and up) as a credential backend. */
public final class FrameworkCredentialBackend implements CredentialManagerDelegate {
    /**
     * Created once per backend and reused for every request.
     */
    private final CredentialProviderFrameworkImpl framework;

    public FrameworkCredentialBackend(Context context) {
        this.framework = new CredentialProviderFrameworkImpl(context);
    }

    @Override
    public boolean isAvailableOnDevice() {
        return this.framework.isAvailableOnDevice();
    }

    @Override
    public void onGetCredential(Context context, CredentialOptions options, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback callback) {
        // Wraps the options' credential list in a GetCredentialRequest. The context passed to this
        // call, not the constructor's, goes with the request.
        this.framework.onGetCredential(context, new GetCredentialRequest(options.credentialOptions), cancellationSignal, executor, callback);
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback callback) {
        // The clear request is passed through unchanged, with the caller's cancellation signal.
        this.framework.onClearCredential(request, cancellationSignal, executor, callback);
    }
}
