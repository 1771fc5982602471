/*
 * Executor that posts runnables to an Android Handler. Mode 0 is strict: it rejects a null task
 * and throws RejectedExecutionException when posting fails. Any other mode posts and ignores the
 * outcome.
 */
package com.garlalio.internal;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {
    public final int mode;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int i) {
        this.mode = i;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        int i = this.mode;
        Handler handler = this.handler;
        switch (i) {
            case 0:
                // Throws NullPointerException on a null task before anything is posted.
                runnable.getClass();
                // Handler.post returns false when its looper is quitting, and that is reported as
                // a rejection.
                if (!handler.post(runnable)) {
                    throw new RejectedExecutionException(handler + " is shutting down");
                }
                return;
            default:
                handler.post(runnable);
                return;
        }
    }
}
