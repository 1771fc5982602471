package com.garlalio.internal;

import org.vosk.Model;
import org.vosk.Recognizer;

/**
 * One run of the offline (Vosk) recognizer: the model, its recognizer and the microphone recorder.
 * cancelled stops pending status callbacks at once; closed is set by release() and tells the
 * loader to give up.
 */
public final class ActiveGuard {
    public volatile boolean cancelled;
    public volatile boolean closed;
    public Model model;
    public Recognizer recognizer;
    public MicrophoneRecorder recorder;

    /** Posts the callback to the main thread; it runs only if the guard is still not cancelled. */
    public final void postStatus(Runnable callback) {
        MainHandlerHolder.handler.post(new TaskDispatcher(13, this, callback));
    }

    /** Stops the recording thread and frees the recorder, recognizer and model, in that order. */
    public final synchronized void release() {
        closed = true;
        MicrophoneRecorder mic = recorder;
        recorder = null;
        if (mic != null) {
            ErrorHandler thread = mic.callback;
            mic.callback = null;
            if (thread != null) {
                thread.interrupt();
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            mic.recorder.release();
        }
        if (recognizer != null) {
            recognizer.close();
            recognizer = null;
        }
        if (model != null) {
            model.close();
            model = null;
        }
    }
}
