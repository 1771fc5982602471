package com.garlalio.internal;

public interface ResultCallback4 {
    /**
     * The result is untyped, so implementations must cast it themselves.
     */
    void onResult(Object result);
}
