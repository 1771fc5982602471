package com.garlalio.internal;

/** Receives a warning message. */
public interface WarningConsumer {
    void accept(String warning);
}
