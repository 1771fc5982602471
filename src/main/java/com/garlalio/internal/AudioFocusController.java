package com.garlalio.internal;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Media audio of a session: captures the phone's media output through the launcher display's
 * helper (sessionType = sample rate, flags = channel count) and streams it to the engine, holds
 * audio focus while the head unit plays it, and tells the engine about phone calls.
 */
public final class AudioFocusController implements AutoCloseable {
    public final Context context;
    public final ProjectionEngine engine;
    public final ProjectionEngine sink;
    public final int sessionType;
    public final int flags;
    public final Runnable callbacks;
    public final AudioManager audioManager;
    public final AudioFocusRequest focusRequest;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AtomicBoolean closed = new AtomicBoolean();
    /** Waits for the launcher display, then starts the capture thread. */
    public final Runnable releaseTask = new AudioHelperTask(this, 0);
    public final ScheduledTask callMonitor = new ScheduledTask((Object) this, 4);
    public ParcelFileDescriptor audioPipe;
    public volatile boolean captureReady;
    public boolean focusHeld;
    /** True during a phone call. */
    public boolean paused;
    /** Attempts made to reach the launcher display. */
    public int state;

    public AudioFocusController(DirectProjectionService service, ProjectionEngine engine, int sampleRate, int channels,
                                Runnable callbacks) {
        this.context = service.getApplicationContext();
        this.engine = engine;
        this.sink = engine;
        this.sessionType = sampleRate;
        this.flags = channels;
        this.callbacks = callbacks;
        this.audioManager = context.getSystemService(AudioManager.class);
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .build();
        mainHandler.post(releaseTask);
        mainHandler.post(callMonitor);
    }

    /** Records the audio state that DirectDuoActivity shows; callable from any thread. */
    public void reportState(String audioState) {
        if (closed.get()) {
            return;
        }
        context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putString("audio_state", audioState).apply();
        mainHandler.post(new AudioHelperTask(this, 1));
    }

    /** From the capture thread. */
    public void reportFailure(String event) {
        mainHandler.post(() -> handleFailure(event));
    }

    public void handleFailure(String event) {
        if (closed.get()) {
            return;
        }
        SentinelHolder.logJournalEvent(context, event);
        reportState("UNAVAILABLE");
    }

    @Override
    public void close() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        mainHandler.removeCallbacks(releaseTask);
        mainHandler.removeCallbacks(callMonitor);
        if (focusHeld) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusHeld = false;
        }
        // Closing the pipe ends the capture thread's blocking read.
        synchronized (this) {
            if (audioPipe != null) {
                try {
                    audioPipe.close();
                } catch (IOException ignored) {
                }
                audioPipe = null;
            }
        }
    }
}
