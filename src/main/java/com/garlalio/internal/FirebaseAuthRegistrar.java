/*
 * Keeps at most one FirebaseAuth per registrar, created on first request under the key "default"
 * from the stored app, the two providers and two executors. getInstance checks that the app is
 * active and then looks the registrar up among the app's components. getFirebaseAuth returns the
 * cached instance or builds a FirebaseAuthWrapper and stores it.
 */
package com.garlalio.internal;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.inject.Provider;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class FirebaseAuthRegistrar implements AuthInstanceSource {
    public final ConcurrentHashMap instances = new ConcurrentHashMap();
    public final AuthAppHandle app;
    public final Provider authProvider;
    public final Provider appCheckProvider;
    public final Executor blockingExecutor;
    public final Executor lightweightExecutor;

    /**
     * Of the five executors passed in, only blockingExecutor and lightweightExecutor are kept; the
     * others and the scheduled executor are not stored.
     */
    public FirebaseAuthRegistrar(AuthAppHandle app, Provider authProvider, Provider appCheckProvider, Executor executor, Executor blockingExecutor, Executor otherExecutor, ScheduledExecutorService scheduledExecutorService, Executor lightweightExecutor) {
        this.app = app;
        this.authProvider = authProvider;
        this.appCheckProvider = appCheckProvider;
        this.blockingExecutor = blockingExecutor;
        this.lightweightExecutor = lightweightExecutor;
    }

    public static FirebaseAuthRegistrar getInstance(AuthAppHandle app) {
        app.ensureActive();
        return app.components.get(FirebaseAuthRegistrar.class);
    }

    /**
     * Synchronized so that two callers cannot each create and store their own instance.
     */
    public final synchronized FirebaseAuth getFirebaseAuth() {
        ConcurrentHashMap concurrentHashMap = this.instances;
        if (concurrentHashMap.containsKey("default")) {
            FirebaseAuth firebaseAuth = (FirebaseAuth) concurrentHashMap.get("default");
            if (firebaseAuth != null) {
                return firebaseAuth;
            }
            concurrentHashMap.remove("default");
        }
        // An entry under any key other than "default" blocks creation with an
        // IllegalStateException.
        if (!concurrentHashMap.isEmpty()) {
            throw new IllegalStateException("FirebaseAuth instance has already been instantiated with different configuration.");
        }
        FirebaseAuthWrapper firebaseAuthWrapper = new FirebaseAuthWrapper(this.app, this.authProvider, this.blockingExecutor, this.lightweightExecutor);
        concurrentHashMap.put("default", firebaseAuthWrapper);
        return firebaseAuthWrapper;
    }
}
