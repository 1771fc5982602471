package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Speaks short texts aloud (assistant replies). Each utterance gets a new currentId; progress,
 * timeouts and init results carry the id or start time they were made for, and stale ones are
 * dropped. The completion runs once, posted, when speech ends, fails or times out.
 */
public final class GreetingCache {
    public final Context appContext;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextToSpeech engine;
    public long engineStartTime;
    public boolean ready;
    public boolean released;
    public long currentId;
    public long durationMs;
    public String text;
    public String language;
    public Runnable completion;
    public DeferredTask timeout;

    public GreetingCache(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public final void speak(String text, String language, Runnable completion) {
        cancel();
        if (released) {
            handler.post(completion);
            return;
        }
        this.text = text;
        this.language = language;
        this.completion = completion;
        long id = currentId;
        if (engine == null) {
            engineStartTime = SystemClock.elapsedRealtime();
            ready = false;
            engine = new TextToSpeech(appContext, new TtsInitListener(this, engineStartTime));
            engine.setOnUtteranceProgressListener(new GreetingListener(this));
            // The engine gets 15 s to start.
            scheduleTimeout(id, 15000L);
        } else if (ready) {
            start(id);
        }
    }

    /** Init result of the engine created at startTime; a pending text starts once it is ready. */
    public final void onInit(long startTime, int status) {
        if (released || startTime != engineStartTime || engine == null) return;
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            engine.shutdown();
            engine = null;
            handleStop(currentId, false);
        } else if (completion != null) {
            start(currentId);
        }
    }

    public final void start(long id) {
        durationMs = 0;
        engine.setLanguage(Locale.forLanguageTag(language));
        if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, Long.toString(id)) == TextToSpeech.ERROR) {
            handleStop(id, false);
        }
    }

    public final void scheduleTimeout(long id, long delayMs) {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = new DeferredTask(this, id, 3);
        handler.postDelayed(timeout, delayMs);
    }

    public final void expire(long id, boolean stopEngine) {
        handleStop(id, stopEngine);
    }

    public final void handleDone(long id) {
        handleStop(id, false);
    }

    public final void handleStop(long id, boolean stopEngine) {
        if (id != currentId) return;
        if (stopEngine && engine != null && ready) engine.stop();
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
        Runnable done = completion;
        completion = null;
        if (done != null) handler.post(done);
    }

    public final void stop() {
        handleStop(currentId, true);
    }

    /** Drops the current utterance without calling its completion. */
    public final void cancel() {
        currentId++;
        completion = null;
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
        if (engine != null && ready) engine.stop();
    }

    public final void release() {
        released = true;
        cancel();
        if (engine != null) engine.shutdown();
        engine = null;
    }
}
