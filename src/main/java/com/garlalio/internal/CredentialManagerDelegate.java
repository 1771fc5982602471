/*
 * Contract for a credential backend. It reports whether it is available on the device, gets
 * credentials for the given options and clears credential state. Each asynchronous call takes a
 * cancellation signal, an executor and a callback for its result.
 */
package com.garlalio.internal;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManagerCallback;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public interface CredentialManagerDelegate {
    void onClearCredential(
            ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialManagerCallback callback);
    boolean isAvailableOnDevice();
    void onGetCredential(
            Context context,
            CredentialOptions options,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialManagerCallback callback);
}
