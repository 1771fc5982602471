/*
 * Keeps one CoroutineEventLoop per thread in a ThreadLocal. On the first request from a thread it
 * creates a ThreadContext bound to that thread, and reuses it on later calls there.
 */
package com.garlalio.internal;

/**
 * A slot for a thread-local {@link com.garlalio.internal.CoroutineEventLoop} implementation.
 */
public abstract class EventLoopHolder {

    public static final ThreadLocal localEventLoop = new ThreadLocal();

    public static CoroutineEventLoop getEventLoop() {
        ThreadLocal threadLocal = localEventLoop;
        CoroutineEventLoop eventLoop = (CoroutineEventLoop) threadLocal.get();
        if (eventLoop == null) {
            eventLoop = new ThreadContext(Thread.currentThread());
            threadLocal.set(eventLoop);
        }
        return eventLoop;
    }
}
