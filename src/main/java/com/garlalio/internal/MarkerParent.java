package com.garlalio.internal;

/** A job that can be the child of another. */
public interface MarkerParent {
    /** The parent was cancelled: cancel this child too. */
    void parentCancelled(ParentJob parent);
}
