package com.garlalio.internal;

/** A task due at a time in nanoseconds. */
public abstract class TimedTask implements Runnable {
    public final long nanoTime;

    public TimedTask(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanoTime + ']';
    }
}
