/*
 * Completion and failure callbacks, each given the MediaServiceConnection involved.
 */
package com.garlalio.internal;

public interface Callback3 {
    void onComplete(MediaServiceConnection player);

    void onError(MediaServiceConnection player, Throwable error);
}
