package com.garlalio.internal;

/** onFinished of an automatic greeting: kind 0 clears the scheduler's request and posts its callback, if still current. */
public final class PlaybackRepeatGuard implements Runnable {
    public final GreetingScheduler scheduler;
    public final long token;
    public final Runnable callback;
    public final int kind;

    public PlaybackRepeatGuard(GreetingScheduler scheduler, long token, Runnable callback, int kind) {
        this.scheduler = scheduler;
        this.token = token;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (token != scheduler.generation) return;
        scheduler.current = null;
        if (scheduler.pending != null) scheduler.handler.removeCallbacks(scheduler.pending);
        scheduler.pending = null;
        scheduler.handler.post(callback);
    }
}
