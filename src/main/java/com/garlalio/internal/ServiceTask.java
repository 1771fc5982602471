/*
 * Runs a deferred call on a DirectProjectionService, passing the stored code and error. Kind 0
 * ends the session. Every other value of kind calls ensureSharedEglContext with the same two
 * arguments.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectProjectionService;

public final class ServiceTask implements Runnable {
    public final int kind;
    public final DirectProjectionService service;
    public final int code;
    public final Exception error;

    /**
     * kind comes last in the constructor arguments but is stored first. Callers must pass service,
     * code, error, then kind.
     */
    public ServiceTask(DirectProjectionService service, int code, Exception error, int kind) {
        this.kind = kind;
        this.service = service;
        this.code = code;
        this.error = error;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            boolean active = DirectProjectionService.running;
            // code and error pass through unchanged. The task keeps no other state between
            // construction and run.
            this.service.endSession(this.code, this.error);
        } else if (kind == 1) {
            boolean active = DirectProjectionService.running;
            this.service.ensureSharedEglContext(this.code, this.error);
        } else if (kind != 2) {
            boolean active = DirectProjectionService.running;
            this.service.ensureSharedEglContext(this.code, this.error);
        } else {
            boolean active = DirectProjectionService.running;
            this.service.ensureSharedEglContext(this.code, this.error);
        }
    }
}
