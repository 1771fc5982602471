package com.garlalio.internal;

import java.util.concurrent.CancellationException;

public interface CoroutineJob extends ContextElement2 {
    boolean isActive();

    Object join(Continuation2 continuation2);

    boolean start();

    void cancel(CancellationException cancellationException);

    ms invokeOnCompletion(ActivityResultFunction activityResultFunction);

    gg attachChild(BaseMarker2 baseMarker2);

    ms invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, ActivityResultFunction activityResultFunction);

    CancellationException getCancellationException();

    ChildSequence getChildren();
}
