/*
 * Pairs a CodeHolder code with a failure cause, which must be non-null.
 */
package com.garlalio.internal;

public final class FailedResult extends CodeHolder {
    public final Throwable cause;

    public FailedResult(int code, Throwable cause_) {
        super(code);
        cause_.getClass();
        cause = cause_;
    }
}
