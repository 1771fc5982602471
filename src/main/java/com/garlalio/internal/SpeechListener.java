/*
 * RecognitionListener that forwards speech callbacks to a VoiceController only while this listener
 * still matches the controller's current session. Each forwarding method checks isActive first, so
 * callbacks from a replaced recognizer or an older session are dropped. Buffer and event callbacks
 * are ignored outright.
 */
package com.garlalio.internal;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.garlalio.youtube.VoiceController;

public final class SpeechListener implements RecognitionListener {
    public final VoiceController voice;
    public final SpeechRecognizer recognizer;
    /**
     * Compared with the controller's lastEventTime; a listener whose value differs belongs to an
     * older session.
     */
    public final long sessionId;

    public SpeechListener(VoiceController controller, SpeechRecognizer speechRecognizer, long j) {
        this.voice = controller;
        this.recognizer = speechRecognizer;
        this.sessionId = j;
    }

    public final boolean isActive() {
        VoiceController controller = this.voice;
        // Inactive when the controller is destroyed or idle, uses a different recognizer instance
        // (compared by reference), or has moved to another session value; for example, a listener
        // built with 5 stops forwarding once lastEventTime becomes 6.
        return (controller.destroyed || controller.idle || controller.recognizer != this.recognizer || controller.lastEventTime != this.sessionId) ? false : true;
    }

    @Override
    public final void onBeginningOfSpeech() {
        if (isActive()) {
            this.voice.onBeginningOfSpeech();
        }
    }

    @Override
    public final void onBufferReceived(byte[] bArr) {
    }

    @Override
    public final void onEndOfSpeech() {
        if (isActive()) {
            this.voice.onEndOfSpeech();
        }
    }

    @Override
    public final void onError(int i) {
        if (isActive()) {
            this.voice.onError(i);
        }
    }

    @Override
    public final void onEvent(int i, Bundle bundle) {
    }

    @Override
    public final void onPartialResults(Bundle bundle) {
        if (isActive()) {
            this.voice.onPartialResults(bundle);
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle bundle) {
        if (isActive()) {
            this.voice.onReadyForSpeech(bundle);
        }
    }

    @Override
    public final void onResults(Bundle bundle) {
        if (isActive()) {
            this.voice.onResults(bundle);
        }
    }

    @Override
    public final void onRmsChanged(float f) {
        if (isActive()) {
            this.voice.onRmsChanged(f);
        }
    }
}
