/*
 * Speech engine progress callbacks may arrive on a synthesis thread, so each one is posted to the
 * cache's main-looper handler as a DelayedTaskRunnable with the utterance id and an event kind.
 */
package com.garlalio.internal;

import android.speech.tts.UtteranceProgressListener;

/** Moves utterance progress of the cache's engine to its handler (kind 0 start, 1 done, 2 error or stop). */
public final class GreetingListener extends UtteranceProgressListener {
    public final GreetingCache cache;

    public GreetingListener(GreetingCache cache) {
        this.cache = cache;
    }

    @Override
    public final void onStart(String utteranceId) {
        cache.handler.post(new DelayedTaskRunnable(this, utteranceId, 0));
    }

    @Override
    public final void onDone(String utteranceId) {
        cache.handler.post(new DelayedTaskRunnable(this, utteranceId, 1));
    }

    @Override
    public final void onError(String utteranceId) {
        cache.handler.post(new DelayedTaskRunnable(this, utteranceId, 2));
    }

    @Override
    public final void onStop(String utteranceId, boolean interrupted) {
        // A stop uses the same kind as an error, whether or not it interrupted speech.
        cache.handler.post(new DelayedTaskRunnable(this, utteranceId, 2));
    }
}
