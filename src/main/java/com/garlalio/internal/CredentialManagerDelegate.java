package com.garlalio.internal;

import android.content.Context;
import android.os.CancellationSignal;

import java.util.concurrent.Executor;

public interface CredentialManagerDelegate {
    void onClearCredential(
            ClearCredentialRequest request,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialCallback callback);
    boolean isAvailableOnDevice();
    void onGetCredential(
            Context context,
            CredentialOptions options,
            CancellationSignal cancellationSignal,
            Executor executor,
            CredentialCallback callback);
}
