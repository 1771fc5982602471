/*
 * Unchecked exception carrying an integer code, which is 0 when none is given.
 */
package com.garlalio.internal;

public final class ErrorCodeException extends RuntimeException {
    public final int code;

    public ErrorCodeException(int i) {
        super();
        this.code = i;
    }

    public ErrorCodeException() {
        this.code = 0;
    }
}
