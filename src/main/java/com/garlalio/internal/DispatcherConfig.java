package com.garlalio.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** Sizes and threads of the shared coroutine dispatchers. */
public abstract class DispatcherConfig {
    /** Threads of the default dispatcher: one per processor, at least two. */
    public static final int LIMIT = Math.max(2, CpuInfo.AVAILABLE_PROCESSORS);
    /** Threads of the dispatcher for blocking I/O. */
    public static final int IO_LIMIT = Math.max(64, CpuInfo.AVAILABLE_PROCESSORS);

    /** A pool of daemon threads named name-worker-N, so the pools never keep a process alive. */
    public static ExecutorService newPool(String name, int threads) {
        AtomicInteger count = new AtomicInteger();
        return Executors.newFixedThreadPool(threads, runnable -> {
            Thread thread = new Thread(runnable, name + "-worker-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }
}
