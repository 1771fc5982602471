/*
 * Readiness test tied to one projection session, made from the listener and the session generation
 * it was created in.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectProjectionService;

import java.util.function.BooleanSupplier;

public final class ProjectionReadyCheck implements BooleanSupplier {
    public final ProjectionListener projection;
    public final int generation;

    public ProjectionReadyCheck(ProjectionListener projectionListener, int i) {
        this.projection = projectionListener;
        this.generation = i;
    }

    @Override
    public final boolean getAsBoolean() {
        ProjectionListener projectionListener = this.projection;
        // A check from an earlier session fails once sessionGeneration has moved on, so stale
        // waits cannot pass.
        if (this.generation == projectionListener.service.sessionGeneration) {
            DirectProjectionService service = projectionListener.service;
            if (service.videoAckPending) {
                AudioFocusController inputChannel = service.inputChannel;
                // True only while a video ack is pending and the input channel exists, reports
                // capture ready and is not closed.
                if (inputChannel != null && inputChannel.captureReady && !inputChannel.closed.get()) {
                    return true;
                }
            }
        }
        return false;
    }
}
