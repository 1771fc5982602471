package com.garlalio.internal;

/** A unit of work for a dispatcher: when it was submitted and whether it may block. */
public abstract class BaseTask implements Runnable {
    public long time;
    public boolean blocking;

    public BaseTask(long time, boolean blocking) {
        this.time = time;
        this.blocking = blocking;
    }
}
