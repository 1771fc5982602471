/*
 * Logger that forwards every call to a target that resolveDelegate picks at call time. Once
 * delegate is set, all calls go to it. Before that, a disabled instance drops messages through
 * NopLogger, and otherwise a QueueLogger built on first use records them into the shared queue.
 * Equality and the hash code depend only on the name, so two instances with the same name count as
 * equal keys.
 */
package com.garlalio.internal;

import java.lang.reflect.Method;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public final class DelegatingLogger implements Logger2 {
    /**
     * Volatile, so a delegate set on one thread is seen by logging calls on other threads.
     */
    public volatile Logger2 delegate;
    /**
     * Null until hasLogMethod first runs; after that it caches whether the delegate has a public
     * log(InvocationRecord) method.
     */
    public Boolean hasLogMethodCache;
    public Method logMethod;
    public QueueLogger fallbackLogger;
    public final String name;
    /**
     * The fallback QueueLogger records its entries into this queue while no delegate is set.
     */
    public final Queue queue;
    /**
     * When true, calls made before a delegate exists are dropped instead of queued.
     */
    public final boolean disabled;

    public DelegatingLogger(String str, LinkedBlockingQueue linkedBlockingQueue, boolean z) {
        this.name = str;
        this.queue = linkedBlockingQueue;
        this.disabled = z;
    }

    @Override
    public final boolean isTraceEnabled() {
        return resolveDelegate().isTraceEnabled();
    }

    @Override
    public final boolean isDebugEnabled() {
        return resolveDelegate().isDebugEnabled();
    }

    @Override
    public final void logInfo(String str) {
        resolveDelegate().logInfo(str);
    }

    @Override
    public final void logThrowable(String str, Throwable th) {
        resolveDelegate().logThrowable(str, th);
    }

    @Override
    public final void logObjects(Object obj, Object obj2) {
        resolveDelegate().logObjects(obj, obj2);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj != null) {
                Class cls = obj.getClass();
                // The classes must match exactly, and then only the names are compared; queue,
                // delegate and disabled are ignored.
                if (DelegatingLogger.class == cls) {
                    DelegatingLogger other = (DelegatingLogger) obj;
                    if (this.name.equals(other.name)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final void logErrorCause(String str, Throwable th) {
        resolveDelegate().logErrorCause(str, th);
    }

    @Override
    public final void logObjectMessage(Object obj, String str) {
        resolveDelegate().logObjectMessage(obj, str);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void logError(String str) {
        resolveDelegate().logError(str);
    }

    @Override
    public final int hashCode() {
        return this.name.hashCode();
    }

    @Override
    public final boolean isInfoEnabled() {
        return resolveDelegate().isInfoEnabled();
    }

    @Override
    public final boolean isLevelEnabled(int i) {
        return resolveDelegate().isLevelEnabled(i);
    }

    @Override
    public final boolean isWarnEnabled() {
        return resolveDelegate().isWarnEnabled();
    }

    @Override
    public final void logObject(Object obj) {
        resolveDelegate().logObject(obj);
    }

    @Override
    public final boolean isErrorEnabled() {
        return resolveDelegate().isErrorEnabled();
    }

    @Override
    public final void logFormatted(String str, Integer num, Object obj) {
        resolveDelegate().logFormatted(str, num, obj);
    }

    // Until a delegate is set, falls back to a no-op logger or a queue-recording logger
    public final Logger2 resolveDelegate() {
        // A non-null delegate takes precedence over both disabled and any fallback logger already
        // built.
        if (this.delegate != null) {
            return this.delegate;
        }
        if (this.disabled) {
            return NopLogger.INSTANCE;
        }
        // The QueueLogger is built on the first call that needs it and reused afterwards, with
        // this instance as its marker and the shared queue as its entries.
        if (this.fallbackLogger == null) {
            Queue queue = this.queue;
            QueueLogger queueLogger = new QueueLogger();
            queueLogger.marker = this;
            queueLogger.name = this.name;
            queueLogger.entries = queue;
            this.fallbackLogger = queueLogger;
        }
        return this.fallbackLogger;
    }

    public final boolean hasLogMethod() {
        Boolean hasLogMethodCache = this.hasLogMethodCache;
        if (hasLogMethodCache != null) {
            // After the first call, the cached answer is returned without any reflection.
            return hasLogMethodCache;
        }
        try {
            // This needs delegate to be set; a null delegate throws a NullPointerException, which
            // this catch does not handle. getMethod finds only public methods, inherited ones
            // included.
            this.logMethod = this.delegate.getClass().getMethod("log", InvocationRecord.class);
            this.hasLogMethodCache = Boolean.TRUE;
        } catch (NoSuchMethodException e) {
            this.hasLogMethodCache = Boolean.FALSE;
        }
        return this.hasLogMethodCache;
    }
}
