/*
 * Implements the logger interface without producing output. Each logging call appends one
 * InvocationRecord to the entries queue, holding a numeric level, the marker logger and any
 * argument objects. Message and format strings are never stored. Every level check returns true,
 * so guarded logging code always runs. The entries queue must be assigned before any log call,
 * because enqueue dereferences it unchecked.
 */
package com.garlalio.internal;

import java.io.Serializable;
import java.util.Queue;

/**
 * Logger that produces no output; each call is recorded as an
 * {@link InvocationRecord} holding a level, the owning logger and the arguments.
 */
public final class QueueLogger implements Logger2, Serializable {
    public Queue entries;
    public DelegatingLogger marker;
    public String name;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public void logError(String str) {
        enqueue(1, null);
    }

    @Override
    public void logThrowable(String str, Throwable th) {
        enqueue(5, null);
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    /**
     * A Throwable second argument is dropped, so only the first object is recorded.
     */
    @Override
    public void logObjects(Object obj, Object obj2) {
        if (obj2 instanceof Throwable) {
            enqueue(1, new Object[]{obj});
        } else {
            enqueue(1, new Object[]{obj, obj2});
        }
    }

    @Override
    public void logErrorCause(String str, Throwable th) {
        enqueue(1, null);
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public void logObjectMessage(Object obj, String str) {
        enqueue(5, new Object[]{obj});
    }

    @Override
    public void logInfo(String str) {
        enqueue(5, null);
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void logObject(Object obj) {
        enqueue(1, new Object[]{obj});
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    /**
     * Records the Integer, and records the object with it only when that object is not a
     * Throwable.
     */
    @Override
    public void logFormatted(String str, Integer num, Object obj) {
        if (obj instanceof Throwable) {
            enqueue(5, new Object[]{num});
        } else {
            enqueue(5, new Object[]{num, obj});
        }
    }

    /**
     * Adds a record to the queue. The current time and thread name are read but not stored.
     */
    public void enqueue(int index, Object[] args) {
        // Each call builds a fresh record and appends it, so duplicate calls produce duplicate
        // entries.
        InvocationRecord invocationRecord = new InvocationRecord();
        System.currentTimeMillis();
        invocationRecord.index = index;
        invocationRecord.handler = this.marker;
        Thread.currentThread().getName();
        invocationRecord.args = args;
        this.entries.add(invocationRecord);
    }
}
