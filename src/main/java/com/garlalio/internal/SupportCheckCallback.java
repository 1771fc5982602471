package com.garlalio.internal;

import android.speech.RecognitionSupport;
import android.speech.RecognitionSupportCallback;

/**
 * Answer to the support query sent when a spare recognizer is prepared. The query only warms the
 * provider up for the language; nothing waits for the answer.
 */
public final class SupportCheckCallback implements RecognitionSupportCallback {
    @Override
    public void onSupportResult(RecognitionSupport recognitionSupport) {
    }

    @Override
    public void onError(int error) {
    }
}
