package com.garlalio.internal;

import android.view.Choreographer;

/** Runs a startup step once the first frame is drawn, so it stays off the launch path. */
public final class StartupRunner {
    private StartupRunner() {
    }

    // Must be called on a thread with a looper (the main thread during app start-up).
    public static void run(Runnable step) {
        Choreographer.getInstance().postFrameCallback(frameTimeNanos -> step.run());
    }
}
