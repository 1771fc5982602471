package com.garlalio.internal;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

/** Hands an engine built on a worker thread to the service on its main thread. */
public final class EngineStartRunnable implements Runnable {
    public final DirectProjectionService service;
    public final int session;
    public final ProjectionEngine engine;
    public final int kind;

    public EngineStartRunnable(DirectProjectionService service, int session, ProjectionEngine engine, int kind) {
        this.service = service;
        this.session = session;
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.attachEngine(session, engine, null);
    }
}
