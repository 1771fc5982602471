package com.garlalio.internal;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the wake thread's results for the wake phrase and taps the detector's bubble. Results of
 * an older generation, or heard in the first half second while the microphone settles, are ignored.
 */
public final class ModelReadyListener implements RecognitionCallback {
    public final long generation;
    public final WakeWordDetector detector;
    public final long startTime;

    public ModelReadyListener(long generation, WakeWordDetector detector, long startTime) {
        this.generation = generation;
        this.detector = detector;
        this.startTime = startTime;
    }

    @Override
    public void onValue(String partialResult) {
        check(partialResult, "partial");
    }

    @Override
    public void onMessage(String result) {
        check(result, "text");
    }

    @Override
    public void onError(String finalResult) {
        check(finalResult, "text");
    }

    @Override
    public void onError(IOException error) {
        WakeRegistry.onFailure(generation);
    }

    public void check(String json, String field) {
        if (generation != WakeRegistry.generation || android.os.SystemClock.elapsedRealtime() - startTime < 500L) {
            return;
        }
        String text;
        try {
            text = new JSONObject(json).optString(field);
        } catch (JSONException | NullPointerException e) {
            return;
        }
        if (WakeRegistry.pattern.matcher(text).find() && detector.isWakeReady()) {
            detector.wakeCallback.run();
        }
    }
}
