package com.garlalio.internal;

/** The single "no meaningful value" result of functions and suspended calls. */
public enum UnitResult {
    INSTANCE;

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
