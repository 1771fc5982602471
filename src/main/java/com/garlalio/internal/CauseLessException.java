/*
 * Exception holding only a message; getCause is overridden to report null every time.
 */
package com.garlalio.internal;

public final class CauseLessException extends Exception {
    public CauseLessException(String str) {
        super(str);
    }

    @Override
    public final Throwable getCause() {
        return null;
    }
}
