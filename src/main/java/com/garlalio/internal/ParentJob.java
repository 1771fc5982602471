package com.garlalio.internal;

import java.util.concurrent.CancellationException;

/** A job that can have children. */
public interface ParentJob {
    /** Why the children were cancelled: the parent's own cancellation. */
    CancellationException getChildJobCancellationCause();
}
