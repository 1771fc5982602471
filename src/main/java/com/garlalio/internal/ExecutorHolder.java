/*
 * Sets INITIAL_STATE to 0 at class load. The same block also builds a single-thread executor using
 * NamedThreadFactory kind 1, a main-looper Handler, a HashMap and an AtomicInteger.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ExecutorHolder {
    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
        Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
        new Handler(Looper.getMainLooper());
        new HashMap<>();
        new AtomicInteger();
    }
}
