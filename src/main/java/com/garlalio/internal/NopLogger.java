/*
 * Logger that throws everything away: every level check returns false, every log method does
 * nothing, and its name is "NOP". One shared instance is exposed, and the class is serializable.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class NopLogger implements Logger2, Serializable {
    /**
     * The class has no state, so a single shared instance can serve every caller.
     */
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
    public void logError(String message) {
    }

    @Override
    public void logThrowable(String message, Throwable error) {
    }

    @Override
    public void logObjects(Object first, Object second) {
    }

    @Override
    public void logErrorCause(String message, Throwable error) {
    }

    @Override
    public void logObjectMessage(Object value, String message) {
    }

    @Override
    public String getName() {
        return "NOP";
    }

    @Override
    public void logInfo(String message) {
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
