/*
 * FirebaseAuth subclass that adds nothing of its own; its constructor hands the app handle,
 * provider and lightweight and blocking executors straight to the superclass.
 */
package com.garlalio.internal;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.inject.Provider;

import java.util.concurrent.Executor;

public final class FirebaseAuthWrapper extends FirebaseAuth {

    public FirebaseAuthWrapper(
        final AuthAppHandle firebaseApp,
        final Provider provider,
        final Executor lightweightExecutor,
        final Executor blockingExecutor) {
    super(firebaseApp, provider, lightweightExecutor, blockingExecutor);
  }
}
