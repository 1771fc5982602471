package com.garlalio.internal;

import android.os.Handler;

/** Dispatcher that runs coroutines on a Handler's thread (the main thread for Dispatchers.Main). */
public final class MainHandler extends DispatcherBase {
    public final Handler handler;
    public final boolean immediate;

    public MainHandler(Handler handler, boolean immediate) {
        this.handler = handler;
        this.immediate = immediate;
    }

    @Override
    public void dispatchTask(CoroutineContext context, Runnable block) {
        if (!this.handler.post(block)) {
            // The looper quit: the block can never run there.
            throw new java.util.concurrent.CancellationException("The task was rejected, the handler underlying the dispatcher '" + this + "' was closed");
        }
    }

    @Override
    public String toString() {
        String name = this.handler.toString();
        return this.immediate ? name + ".immediate" : name;
    }
}
