package com.garlalio.internal;

import com.google.firebase.auth.FirebaseAuth;

import java.util.concurrent.Executor;

public final class FirebaseAuthWrapper extends FirebaseAuth {

    public FirebaseAuthWrapper(
        final AuthAppHandle firebaseApp,
        final ComponentProvider provider,
        final Executor lightweightExecutor,
        final Executor blockingExecutor) {
    super(firebaseApp, provider, lightweightExecutor, blockingExecutor);
  }
}
