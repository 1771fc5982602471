package com.garlalio.internal;

import android.content.Intent;

import com.garlalio.youtube.DirectProjectionService;

/**
 * Finishes a deferred start of {@link DirectProjectionService}: runs the start command when allowed,
 * otherwise records ACCOUNT_REQUIRED and stops the service.
 */
public final class ProjectionStartRunnable implements Runnable {
    public final DirectProjectionService service;
    /**
     * Session generation captured when the start was deferred; run() compares it with the current
     * one.
     */
    public final int requestId;
    /**
     * When false, the service records ACCOUNT_REQUIRED instead of starting.
     */
    public final boolean startAllowed;
    public final Intent intent;
    public final int startFlags;
    public final int startId;

    public ProjectionStartRunnable(
            DirectProjectionService service,
            int requestId,
            boolean startAllowed,
            Intent intent,
            int startFlags,
            int startId) {
        this.service = service;
        this.requestId = requestId;
        this.startAllowed = startAllowed;
        this.intent = intent;
        this.startFlags = startFlags;
        this.startId = startId;
    }

    @Override
    public final void run() {
        DirectProjectionService svc = service;
        int reqId = requestId;
        boolean allowed = startAllowed;
        Intent i = intent;
        int flags = startFlags;
        int sid = startId;

        // Ignore the result if the service's session generation has changed meanwhile.
        if (reqId != svc.sessionGeneration) {
            return;
        }
        if (allowed) {
            svc.onStartCommand(i, flags, sid);
        } else {
            SentinelHolder.logJournalEvent(svc, "ACCOUNT_REQUIRED");
            // apply() writes the state asynchronously; readers of these preferences see it at
            // once.
            svc.getPrefs().edit().putString("state", "ACCOUNT_REQUIRED").apply();
            // Stopped only after the state is stored, so a later reader sees why.
            svc.stopSelf();
        }
    }
}
