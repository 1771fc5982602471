package com.garlalio.internal;

/**
 * Outcome callbacks: ready, a message, or a warning message.
 */
public interface ChangeListener {
    void onReady();

    void onMessage(String message);

    void onWarning(String message);
}
