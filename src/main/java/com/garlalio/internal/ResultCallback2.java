/*
 * Receives either a parsed result on success or an error message on failure.
 */
package com.garlalio.internal;

public interface ResultCallback2 {
    void onSuccess(StringParser result);
    void onFailure(String err);
}
