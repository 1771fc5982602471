package com.garlalio.internal;

/**
 * Outcome callbacks: cancellation, a result carrying a file name, or a warning message.
 */
public interface ChangeListener {
    void onCancel();

    void onResult(String fileName);

    void onWarning(String message);
}
