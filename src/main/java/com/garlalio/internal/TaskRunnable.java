package com.garlalio.internal;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuth;

/**
 * The token refresh that {@link TokenRefresher} runs on its thread: asks for a fresh access token
 * and, when the network failed, tries again later with a doubled delay (30 s up to 960 s).
 */
public final class TaskRunnable implements Runnable {
    public final TokenRefresher refresher;
    public final String appName;

    public TaskRunnable(TokenRefresher refresher, String appName) {
        this.refresher = refresher;
        this.appName = appName;
    }

    @Override
    public void run() {
        TokenRefresher.logger.v("Token refreshing started", new Object[0]);
        FirebaseAuth.getInstance(AuthAppHandle.getInstance(appName)).getAccessToken(true).addOnFailureListener(e -> {
            if (e instanceof FirebaseNetworkException) {
                long delay = refresher.refreshDelay;
                long next = delay <= 0 || delay >= 960 ? 30 : delay * 2;
                refresher.refreshDelay = next;
                refresher.expiresAt = System.currentTimeMillis() + next * 1000L;
                refresher.handler.postDelayed(this, next * 1000L);
            }
        });
    }
}
