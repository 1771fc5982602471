package com.garlalio.internal;

public class LoggingExceptionHandler extends CoroutineContinuation {
    @Override
    public final boolean handleException(Throwable error) {
        AppPrefs.handleCoroutineException(this.context, error);
        return true;
    }

    public LoggingExceptionHandler(CoroutineScopeContext coroutineContext, boolean active) {
        super(coroutineContext, active);
    }
}
