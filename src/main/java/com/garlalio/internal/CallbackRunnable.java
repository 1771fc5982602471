/*
 * Runs the completion step of a connection attempt: it clears the owner's connecting flag, resets
 * its backoff, switches it to the stored state index and then reports the stored flag to the
 * callback.
 */
package com.garlalio.internal;

public final class CallbackRunnable implements Runnable {
    public final AutoRestoreState owner;
    public final int index;
    public final boolean flag;
    public final ActivityCallback callback;

    public CallbackRunnable(AutoRestoreState autoRestoreState, int i, ActivityCallback activityCallback, boolean z) {
        this.owner = autoRestoreState;
        this.index = i;
        this.callback = activityCallback;
        this.flag = z;
    }

    @Override
    public final void run() {
        AutoRestoreState autoRestoreState = this.owner;
        autoRestoreState.connecting = false;
        autoRestoreState.backoff.reset();
        // The state changes before the callback runs, so the callback sees the new state and a
        // fresh backoff.
        autoRestoreState.setState(this.index);
        Boolean value = this.flag;
        this.callback.accept(value);
    }
}
