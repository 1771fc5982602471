/*
 * Adapts a Runnable to Choreographer.FrameCallback, running it on each frame callback and ignoring
 * the frame time.
 */
package com.garlalio.internal;

import android.view.Choreographer;

public final class ChoreographerFrameCallback implements Choreographer.FrameCallback {

    public final Runnable runnable;

    public ChoreographerFrameCallback(Runnable runnable_) {
        runnable = runnable_;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        runnable.run();
    }
}
