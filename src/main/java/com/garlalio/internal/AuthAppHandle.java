/*
 * Creates and tracks named app instances. initialize trims the name, refuses a duplicate under the
 * shared lock, registers the new handle, and then starts its components outside the lock. Each
 * handle builds a component runtime that offers its context, itself and its options, and builds
 * FirebaseAuthRegistrar from the handle and an optional heartbeat provider. getInstance looks
 * names up after trimming them. delete marks the handle only once and removes it from the
 * registry; after that, ensureActive throws.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.UserManager;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.components.Dependency;
import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A named app instance that owns the components (FirebaseAuthRegistrar among them) of one sign-in
 * setup. Every live instance is kept in sessions under its name until delete().
 */
public final class AuthAppHandle {
    /**
     * Guards sessions: every read or write of the map in this class holds this lock.
     */
    public static final Object lock = new Object();
    public static final Map<String, AuthAppHandle> sessions = new HashMap<>();

    public final Context application;
    public final String name;
    public final FirebaseOptions options;
    public final ComponentRuntime components;
    // Automatic resource management: only then do background changes reach the listeners.
    public final AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicBoolean deleted = new AtomicBoolean(false);
    public final CopyOnWriteArrayList<TargetHolder> listeners = new CopyOnWriteArrayList<>();
    public final Provider fetcherRef;

    public AuthAppHandle(Context application, String name, FirebaseOptions options) {
        this.application = application;
        this.name = name;
        this.options = options;
        // The runtime's default executor is the main-thread one, and the registrar gets this
        // handle through its required dependency on AuthAppHandle.
        this.components = ComponentRuntime.builder(MainThreadExecutor.INSTANCE)
                .addComponent(Component.of(application, Context.class))
                .addComponent(Component.of(this, AuthAppHandle.class))
                .addComponent(Component.of(options, FirebaseOptions.class))
                .addComponent(Component.builder(FirebaseAuthRegistrar.class)
                        .add(Dependency.required(AuthAppHandle.class))
                        .add(Dependency.optionalProvider(HeartbeatReporter.class))
                        // No App Check in this build, and the registrar keeps only the blocking and
                        // lightweight executors.
                        .factory(c -> new FirebaseAuthRegistrar(c.get(AuthAppHandle.class),
                                c.getProvider(HeartbeatReporter.class), null, MainThreadExecutor.INSTANCE,
                                android.os.AsyncTask.THREAD_POOL_EXECUTOR, MainThreadExecutor.INSTANCE, null,
                                android.os.AsyncTask.THREAD_POOL_EXECUTOR))
                        .build())
                .build();
        this.fetcherRef = components.getProvider(HeartbeatReporter.class);
        listeners.add(new TargetHolder(this));
    }

    public static AuthAppHandle initialize(Context context, FirebaseOptions options, String name) {
        // Names are trimmed here and in getInstance, so " default " and "default" name the same
        // instance.
        String normalized = name.trim();
        // Falls back to the given context when it has no application context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        AuthAppHandle handle;
        synchronized (lock) {
            // A second initialize with the same trimmed name throws IllegalStateException and
            // leaves the map unchanged.
            Preconditions.checkState(!sessions.containsKey(normalized), "FirebaseApp name " + normalized + " already exists!");
            Preconditions.checkNotNull(appContext, "Application context cannot be null.");
            handle = new AuthAppHandle(appContext, normalized, options);
            sessions.put(normalized, handle);
        }
        // Runs after the lock is released, so the handle can already be found by getInstance while
        // its components start.
        handle.initialize();
        return handle;
    }

    public static AuthAppHandle getInstance(String name) {
        synchronized (lock) {
            // The lookup also trims, while delete removes by the stored name, which is trimmed
            // already.
            AuthAppHandle handle = sessions.get(name.trim());
            if (handle == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist. ");
            }
            return handle;
        }
    }

    /**
     * Starts the eager components. Before the user unlocks the device, this waits for the unlock
     * broadcast (ShutdownReceiver), which calls it again.
     */
    public void initialize() {
        // While the user is still locked, no components start yet.
        if (!application.getSystemService(UserManager.class).isUserUnlocked()) {
            if (ShutdownReceiver.pending.get() == null) {
                ShutdownReceiver receiver = new ShutdownReceiver(application);
                // Only the caller whose compareAndSet succeeds registers a receiver, so concurrent
                // calls register at most one.
                if (ShutdownReceiver.pending.compareAndSet(null, receiver)) {
                    application.registerReceiver(receiver, new IntentFilter(Intent.ACTION_USER_UNLOCKED));
                }
            }
        } else {
            // The flag is true only when this handle's name is exactly "[DEFAULT]".
            components.initializeEagerComponents("[DEFAULT]".equals(name));
        }
    }

    public void ensureActive() {
        // Throws IllegalStateException once delete has run.
        Preconditions.checkState(!deleted.get(), "FirebaseApp was deleted");
    }

    public void delete() {
        // A repeated delete returns at once, so the registry entry is removed only once.
        if (!deleted.compareAndSet(false, true)) return;
        synchronized (lock) {
            sessions.remove(name);
        }
    }
}
