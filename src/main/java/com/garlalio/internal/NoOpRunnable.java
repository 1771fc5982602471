/*
 * Runnable whose constructor ignores its arguments and whose run does nothing.
 */
package com.garlalio.internal;

public final class NoOpRunnable implements Runnable {
    public NoOpRunnable(AuthCallback callback, int i) {
    }

    @Override
    public final void run() {
    }
}
