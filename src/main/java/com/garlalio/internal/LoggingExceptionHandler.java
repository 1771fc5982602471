/*
 * Coroutine that passes every exception it is asked to handle to
 * CarViewPrefs.handleCoroutineException and reports it as handled.
 */
package com.garlalio.internal;

public class LoggingExceptionHandler extends CoroutineContinuation {
    @Override
    public final boolean handleException(Throwable error) {
        CarViewPrefs.handleCoroutineException(this.context, error);
        return true;
    }

    public LoggingExceptionHandler(CoroutineContext coroutineContext, boolean active) {
        super(coroutineContext, active);
    }
}
