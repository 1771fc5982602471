package com.garlalio.internal;

/** A task due at a time in nanoseconds; earlier tasks sort first. */
public abstract class TimedTask implements Runnable, Comparable<TimedTask> {
    public final long nanoTime;

    public TimedTask(long nanoTime) {
        this.nanoTime = nanoTime;
    }

    @Override
    public final int compareTo(TimedTask other) {
        return Long.compare(this.nanoTime, other.nanoTime);
    }

    @Override
    public String toString() {
        return "Delayed[nanos=" + this.nanoTime + ']';
    }
}
