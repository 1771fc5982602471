package com.garlalio.internal;

/** State of a job that has not completed yet. */
public interface IncompleteState {
    boolean isActive();

    /** The job's list of completion handlers, or null when it has none. */
    ActiveJob getList();
}
