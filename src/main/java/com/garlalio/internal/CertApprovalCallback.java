package com.garlalio.internal;

import com.garlalio.youtube.DirectProjectionService;

import java.util.function.Consumer;

/**
 * Session callbacks of the service. Kind 0: a head unit presented an unknown certificate; its
 * fingerprint waits for the user's approval. Kind 1: the wireless link is up; the engine is built
 * over it. Kind 2: the wireless link failed. All run on the main handler and drop stale sessions.
 */
public final class CertApprovalCallback implements Consumer<Object> {
    public final DirectProjectionService service;
    public final int session;
    public final int kind;

    public CertApprovalCallback(DirectProjectionService service, int session, int kind) {
        this.service = service;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        service.handler.post(() -> {
            if (session != service.sessionGeneration) {
                return;
            }
            if (kind == 0) {
                service.getPrefs().edit().putString("pending_head_unit", (String) value).apply();
                SentinelHolder.logJournalEvent(service, "HEAD_UNIT_APPROVAL_REQUIRED");
            } else if (kind == 1) {
                WirelessConnection link = (WirelessConnection) value;
                service.executor.execute(new DispatchRunnable2(service, new StreamTransport(link.inputStream, link.outputStream, link), session, 2));
            } else {
                service.endSession(session, (Exception) value);
            }
        });
    }
}
