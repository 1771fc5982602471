/*
 * Shares all of its state through WakeRegistry statics: the model, the current generation, a
 * loading flag, the recognizer and the recorder. A run stops when its generation no longer matches
 * WakeRegistry.generation, which is checked before and again after the model is built. On success
 * it installs a new recognizer and MicrophoneRecorder, and it starts the recorder's callback with
 * a ModelReadyListener if the recorder has none yet.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;

import org.vosk.Model;

// Loads the speech model and starts listening for the given generation; with no holder it
// releases the model unless forceLoad is set. Failures are posted to the main handler.
public final class ModelLoadTask implements Runnable {
    public final WakeWordDetector holder;
    public final boolean forceLoad;
    public final long generation;

    public ModelLoadTask(final WakeWordDetector holder, final boolean forceLoad, final long generation) {
        this.holder = holder;
        this.forceLoad = forceLoad;
        this.generation = generation;
    }

    @Override
    public final void run() {
        WakeWordDetector holder = this.holder;
        boolean forceLoad = this.forceLoad;
        long generation = this.generation;
        WakeRegistry.syncState();
        if (holder == null) {
            if (!forceLoad) {
                Model model = WakeRegistry.model;
                if (model != null) {
                    model.close();
                    // The field is cleared after close so that the next run builds a fresh Model
                    // instead of reusing a closed one.
                    WakeRegistry.model = null;
                }
            }
            return;
        }
        // A newer request has superseded this one.
        if (generation != WakeRegistry.generation) {
            return;
        }
        try {
            // Once built, the model is reused by later runs until a no-holder run releases it.
            if (WakeRegistry.model == null) {
                Context context = holder.context;
                Handler mainHandler = MainHandlerHolder.handler;
                WakeRegistry.model = new Model(new File(context.getNoBackupFilesDir(),
                        "").getAbsolutePath());
            }
            // loading stays true during recognizer setup; the finally resets it on an early return
            // and on an exception.
            WakeRegistry.loading = true;
            try {
                // This is checked again because generation may have changed while the model was
                // being built.
                if (generation != WakeRegistry.generation) {
                    return;
                }
                Model model = WakeRegistry.model;
                int mode = WakeRegistry.modeFor(holder.context);
                // Modes 0 and 3 turn on endpointer mode 1; every mode enables word output.
                boolean useEndpointer = mode == 0 || mode == 3;
                String grammar = "";
                BaseRecognizer recognizer;
                if (!useEndpointer) {
                    if (mode == 3) {
                        grammar = "";
                    } else if (mode == 0) {
                        grammar = "";
                    }
                    // Both branches build the recognizer the same way at a 16000 Hz sample rate.
                    recognizer = new BaseRecognizer(model, 16000.0F, grammar);
                } else {
                    if (mode == 3) {
                        grammar = "";
                    } else if (mode == 0) {
                        grammar = "";
                    }
                    recognizer = new BaseRecognizer(model, 16000.0F, grammar);
                }
                recognizer.setWords(true);
                if (useEndpointer) {
                    recognizer.setEndpointerMode(1);
                }
                WakeRegistry.recognizer = recognizer;
                WakeRegistry.listenService = new MicrophoneRecorder(recognizer);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                MicrophoneRecorder service = WakeRegistry.listenService;
                // The listener carries the generation, the holder and the start time from
                // elapsedRealtime.
                ModelReadyListener listener = new ModelReadyListener(generation, holder, elapsedRealtime);
                // A callback is created and started only if the recorder has none yet, so an
                // existing callback keeps running.
                if (service.callback == null) {
                    (service.callback = new ErrorHandler(service, listener, -1)).start();
                }
                int flags = ExecutorHolder.INITIAL_STATE;
            } finally {
                WakeRegistry.loading = false;
            }
        } catch (Exception | LinkageError e) {
            WakeRegistry.syncState();
            // The state is synced again, and the failure is posted to the main handler with its
            // generation.
            WakeRegistry.mainHandler.post(new DeferredTask(generation, e));
        }
    }
}
