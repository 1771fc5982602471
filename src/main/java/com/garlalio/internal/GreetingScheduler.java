package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garlalio.youtube.CarGreetingPlaybackService;

/**
 * Hands the automatic greeting (current) to CarGreetingPlaybackService and ends it if it has not
 * finished by its deadline. Each cancel bumps generation, so older posts do nothing.
 */
public final class GreetingScheduler {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public long generation;
    public boolean paused;
    public boolean released;
    public PlaybackRequest current;
    public Runnable pending;
    public Runnable retryTask;

    public GreetingScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public final void scheduleTimeout(long token, long deadline) {
        if (pending != null) handler.removeCallbacks(pending);
        pending = new DelayedRunnable(this, token, this::cancel, 0);
        handler.postDelayed(pending, Math.max(0L, deadline - SystemClock.elapsedRealtime()));
        try {
            context.startService(new Intent(context, CarGreetingPlaybackService.class));
        } catch (RuntimeException e) {
            // Background start refused: the request ends at its deadline.
        }
    }

    public final void cancel() {
        generation++;
        if (pending != null) handler.removeCallbacks(pending);
        if (retryTask != null) handler.removeCallbacks(retryTask);
        pending = null;
        retryTask = null;
        PlaybackRequest request = current;
        current = null;
        if (request != null) request.finish();
    }
}
