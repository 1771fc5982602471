package com.garlalio.internal;

import java.util.Collections;
import java.util.List;

/** Coroutine exception handlers registered as services; the app registers none (no META-INF/services entry). */
public final class ExceptionHandlers {
    public static final List<Object> handlers = Collections.emptyList();

    private ExceptionHandlers() {
    }
}
