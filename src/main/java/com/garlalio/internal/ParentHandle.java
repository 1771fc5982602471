package com.garlalio.internal;

/** A child's link to its parent job, kept by the child. */
public interface ParentHandle extends DisposableHandle {
    CoroutineJob getParent();

    /** The child failed with cause; returns true when the parent takes care of it. */
    boolean childCancelled(Throwable cause);
}
