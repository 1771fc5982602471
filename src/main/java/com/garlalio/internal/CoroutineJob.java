/*
 * Declares a cancellable job: start it, check whether it is active, cancel it with a cause, wait
 * through join with a continuation, attach children and register completion callbacks that return
 * disposable handles.
 */
package com.garlalio.internal;

import java.util.concurrent.CancellationException;

public interface CoroutineJob extends ContextElement2 {
    boolean isActive();

    Object join(Continuation2 continuation2);

    boolean start();

    void cancel(CancellationException cancellationException);

    DisposableHandle invokeOnCompletion(ActivityResultFunction activityResultFunction);

    ParentHandle attachChild(BaseMarker2 baseMarker2);

    DisposableHandle invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, ActivityResultFunction activityResultFunction);

    CancellationException getCancellationException();

    ChildSequence getChildren();
}
