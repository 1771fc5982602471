package com.garlalio.internal;

public abstract class ResultSupport {
    /** The exception of a failed result, or null for a value. */
    public static Throwable exceptionOrNull(Object result) {
        return result instanceof FailureResult ? ((FailureResult) result).exception : null;
    }
}
