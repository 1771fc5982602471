package com.garlalio.internal;

import java.util.ArrayList;

/** State of a job that is cancelling, or completing while it waits for its children. */
public final class FinishingState implements IncompleteState {
    private final ActiveJob list;
    public volatile boolean completing;
    /** The first failure; non-null means the job is cancelling. */
    public volatile Throwable rootCause;
    private ArrayList exceptions = new ArrayList();
    private boolean sealed;

    public FinishingState(ActiveJob list, boolean completing, Throwable rootCause) {
        this.list = list;
        this.completing = completing;
        this.rootCause = rootCause;
    }

    @Override
    public ActiveJob getList() {
        return this.list;
    }

    @Override
    public boolean isActive() {
        return this.rootCause == null;
    }

    public boolean isCompleting() {
        return this.completing;
    }

    public boolean isCancelling() {
        return this.rootCause != null;
    }

    public boolean isSealed() {
        return this.sealed;
    }

    /** Call under the lock of this state. */
    public void addException(Throwable exception) {
        if (this.rootCause == null) {
            this.rootCause = exception;
        } else if (exception != this.rootCause && !this.exceptions.contains(exception)) {
            this.exceptions.add(exception);
        }
    }

    /** Call under the lock of this state: ends the collection, returns the root cause and the rest. */
    public ArrayList seal(Throwable proposedException) {
        ArrayList all = new ArrayList();
        if (this.rootCause != null) {
            all.add(this.rootCause);
        }
        all.addAll(this.exceptions);
        if (proposedException != null && !all.contains(proposedException)) {
            all.add(proposedException);
        }
        this.sealed = true;
        return all;
    }

    @Override
    public String toString() {
        return "Finishing[cancelling=" + isCancelling() + ", completing=" + this.completing + ", rootCause=" + this.rootCause + ", list=" + this.list + ']';
    }
}
