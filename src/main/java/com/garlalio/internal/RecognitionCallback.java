package com.garlalio.internal;

import java.io.IOException;

/** Results of the offline recognizer, delivered on the main thread as Vosk JSON strings. */
public interface RecognitionCallback {
    void onValue(String partialResult);

    void onMessage(String result);

    /** The final result, sent when the recording stops (also after the timeout). */
    void onError(String finalResult);

    void onError(IOException error);
}
