package com.garlalio.internal;

import java.io.Serializable;

/**
 * Discards every message and reports every level as disabled. Share INSTANCE rather than creating
 * new instances.
 */
public final class NopLogger implements Logger2, Serializable {
    public static final NopLogger INSTANCE = new NopLogger();

    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void logMessage(String message) {
    }

    @Override
    public void logFailure(String message, Throwable error) {
    }

    @Override
    public void logPair(Object first, Object second) {
    }

    @Override
    public void logWarning(String message, Throwable error) {
    }

    @Override
    public void logValue(Object value, String message) {
    }

    @Override
    public String getName() {
        // Fixed name used for this logger.
        return "NOP";
    }

    @Override
    public void logNotice(String message) {
    }

    @Override
    public boolean isInfoEnabled() {
        return false;
    }

    @Override
    public boolean isWarnEnabled() {
        return false;
    }

    @Override
    public void logObject(Object value) {
    }

    @Override
    public boolean isErrorEnabled() {
        return false;
    }

    @Override
    public void logFormatted(String format, Integer count, Object value) {
    }
}
