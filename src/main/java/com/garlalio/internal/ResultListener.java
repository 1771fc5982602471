/*
 * Callback interface that receives a payload header and exception together.
 */
package com.garlalio.internal;

public interface ResultListener {
    void onResult(QuicPayloadHeader status, QuicPayloadException metadata);
}
