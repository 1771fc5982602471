/*
 * Opens a 16 kHz mono 16-bit PCM AudioRecord for a Vosk Recognizer and keeps a Handler bound to
 * the main looper. A 200 ms frame is 3200 samples, and the buffer is twice that in bytes, 6400. If
 * the recorder fails to initialize, it is released at once and the failure is reported.
 */
package com.garlalio.internal;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import org.vosk.Recognizer;

public final class MicrophoneRecorder {
    public final AudioRecord recorder;
    public final int frameSize;
    /**
     * Not set by the constructor; it stays null until a caller assigns it.
     */
    public ErrorHandler callback;
    public final Recognizer config;
    public final Handler mainHandler;
    public final int sampleRate;

    public MicrophoneRecorder(Recognizer config) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.config = config;
        sampleRate = 16000;
        // samples in 200 ms of audio
        frameSize = Math.round(sampleRate * 0.2f);
        // Each 16-bit sample takes two bytes, so the buffer holds exactly one frame.
        int bufferSize = frameSize * 2;
        @SuppressLint("MissingPermission")
        AudioRecord audioRecord = new AudioRecord(6,
                sampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                bufferSize);
        recorder = audioRecord;
        // State 0 means the recorder did not initialize; releasing it first frees the native
        // resources before the error is raised.
        if (audioRecord.getState() == 0) {
            audioRecord.release();
            ErrorReporter.fail("Failed to initialize recorder. Microphone might be already in use.");
            throw null;
        }
    }
}
