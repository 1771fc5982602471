/*
 * Receives reset, stop, start and failure events; start and failure carry a message.
 */
package com.garlalio.internal;

public interface StatusListener {
    void onReset();

    void onStopped();

    void onStarted(String message);

    void onFailed(String message);
}
