package com.garlalio.internal;

import androidx.credentials.CredentialManagerCallback;

import java.util.concurrent.Executor;

/** A credential request controller: the caller's callback and the executor it is called on. */
public interface CallbackHost {
    CredentialManagerCallback getCallback();

    Executor getExecutor();
}
