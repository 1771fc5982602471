/*
 * Sets up background token refreshing for an auth app. The constructor starts a dedicated
 * HandlerThread, then builds a ClientHandlerBase on its looper and a TaskRunnable named after the
 * app. expiresAt and refreshDelay are volatile, so writes on one thread are seen by others.
 */
package com.garlalio.internal;

import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.common.logging.Logger;

public final class TokenRefresher {
    public static final Logger logger = new Logger("TokenRefresher", "FirebaseAuth:");
    public volatile long expiresAt;
    public final ClientHandlerBase handler;
    public volatile long refreshDelay;
    public final TaskRunnable refreshTask;

    public TokenRefresher(AuthAppHandle authAppHandle) {
        Object[] args = new Object[0];
        logger.v("Initializing TokenRefresher", args);
        Preconditions2.checkNotNull(authAppHandle);
        HandlerThread handlerThread = new HandlerThread("TokenRefresher", 10);
        // getLooper returns null for an unstarted thread, so start must come first.
        handlerThread.start();
        ClientHandlerBase clientHandlerBase = new ClientHandlerBase(handlerThread.getLooper());
        Looper.getMainLooper();
        this.handler = clientHandlerBase;
        authAppHandle.ensureActive();
        this.refreshTask = new TaskRunnable(this, authAppHandle.name);
    }
}
