package com.garlalio.internal;

/** Receives each step of a baseline-profile install: a result or diagnostic code and its detail. */
public interface ProfileResultListener {
    void report(int code, Object data);
}
