package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicBoolean;

/** Whether the component runtime has finished its start-up; until then ObjectChecks serves fresh instances. */
public final class InitState {
    public static final InitState INSTANCE = new InitState();
    public final AtomicBoolean initialized = new AtomicBoolean();

    private InitState() {
    }
}
