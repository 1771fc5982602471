/*
 * Wraps one recognised string in the Bundle shape used by Android's speech recognition listener
 * and forwards it to the VoiceController. Kind 0 delivers the string as a partial result, and any
 * other kind as a final result.
 */
package com.garlalio.internal;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class SpeechResultConsumer implements Consumer {
    public final int kind;
    public final com.garlalio.youtube.VoiceController listener;
    public SpeechResultConsumer(com.garlalio.youtube.VoiceController listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }
    @Override
    public void accept(Object obj) {
        String text = (String)obj;
        switch(this.kind){
            case(0): {
            Bundle results = new Bundle();
            Object[] items = {text};
            ArrayList matches = new ArrayList<>(1);
            Object item = items[0];
            // A null text makes kind 0 throw a NullPointerException.
            Objects.requireNonNull(item);
            matches.add(item);
            List readOnly = Collections.unmodifiableList(matches);
            // "results_recognition" is the value of SpeechRecognizer.RESULTS_RECOGNITION, which is
            // the key the listener reads.
            results.putStringArrayList("results_recognition", new ArrayList<>(readOnly));
            listener.onPartialResults(results);
            break;
            }
            default: {
            com.garlalio.youtube.VoiceController voiceController = listener;
            // An empty or null final text falls back to the last partial, which goes straight to
            // handleRecognizedText and skips onResults.
            if (text == null || text.isEmpty()) {
                text = listener.lastPartial;
                voiceController.handleRecognizedText(text);
                break;
            } else {
                Bundle finalResults = new Bundle();
                Object[] items = {text};
                ArrayList matches = new ArrayList<>(1);
                Object item = items[0];
                Objects.requireNonNull(item);
                matches.add(item);
                List readOnly = Collections.unmodifiableList(matches);
                finalResults.putStringArrayList("results_recognition", new ArrayList<>(readOnly));
                voiceController.onResults(finalResults);
            }
            }
        }
    }
}
