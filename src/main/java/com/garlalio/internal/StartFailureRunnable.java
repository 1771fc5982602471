/*
 * Logs a failed engine start for a session to the journal, then ends that session with the same
 * error.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectProjectionService;

/** Posted when building a session's engine failed: kind 2 wireless, 3 USB. */
public final class StartFailureRunnable implements Runnable {
    public final DirectProjectionService service;
    public final int session;
    public final Exception error;
    public final int kind;

    public StartFailureRunnable(DirectProjectionService service, int session, Exception error, int kind) {
        this.service = service;
        this.session = session;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 3 is tagged USB; every other kind, 2 included, logs as wireless.
        SentinelHolder.logJournalEvent(service, (kind == 3 ? "USB_START_FAILED " : "WIRELESS_START_FAILED ")
                + DirectProjectionService.tag(error));
        service.endSession(session, error);
    }
}
