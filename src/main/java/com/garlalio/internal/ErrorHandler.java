/*
 * Runs on its own thread. It starts the owner's AudioRecord, reads frames into one reused buffer
 * and feeds each to the recognizer config, posting every partial, utterance or final result to the
 * owner's main handler. A failed start or read posts an IOException instead and ends the thread.
 */
package com.garlalio.internal;

import android.media.AudioRecord;

import java.io.IOException;

/**
 * The recording thread of a MicrophoneRecorder: feeds 200 ms frames to the recognizer until it is
 * interrupted or timeoutMs of audio has passed, and posts each result to the main thread.
 */
public final class ErrorHandler extends Thread {
    public final MicrophoneRecorder owner;
    public final RecognitionCallback callback;
    public final int timeoutSamples;

    public ErrorHandler(MicrophoneRecorder owner, RecognitionCallback callback, int timeoutMs) {
        this.owner = owner;
        this.callback = callback;
        // A negative timeout records until interrupted.
        this.timeoutSamples = timeoutMs < 0 ? -1 : (int) ((long) timeoutMs * owner.sampleRate / 1000);
    }

    @Override
    public void run() {
        AudioRecord audio = owner.recorder;
        audio.startRecording();
        // A start that did not take leaves the recorder stopped.
        if (audio.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            audio.stop();
            owner.mainHandler.post(new DispatchRunnable4(3, this,
                    new IOException("Failed to start recording. Microphone might be already in use.")));
            return;
        }
        short[] buffer = new short[owner.frameSize];
        int remaining = timeoutSamples;
        // read returns a count of samples, so remaining drops by exactly what each frame
        // delivered.
        while (!isInterrupted() && (timeoutSamples < 0 || remaining > 0)) {
            int read = audio.read(buffer, 0, buffer.length);
            if (read < 0) {
                audio.stop();
                owner.mainHandler.post(new DispatchRunnable4(3, this, new IOException("Error reading audio buffer: " + read)));
                return;
            }
            if (owner.config.acceptWaveForm(buffer, read)) {
                owner.mainHandler.post(new StringActionRunnable(this, owner.config.getResult(), 1));
            } else {
                owner.mainHandler.post(new StringActionRunnable(this, owner.config.getPartialResult(), 0));
            }
            // remaining may go below zero on the last frame, which still ends the loop.
            if (timeoutSamples >= 0) {
                remaining -= read;
            }
        }
        audio.stop();
        owner.mainHandler.post(new StringActionRunnable(this, owner.config.getFinalResult(), 2));
    }
}
