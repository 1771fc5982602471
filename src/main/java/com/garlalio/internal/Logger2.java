/*
 * Logger contract with a name, per-level enable checks and a set of message methods. Its one
 * default method converts a level number into the matching enable check.
 */
package com.garlalio.internal;

/**
 * Logger interface with per-level enable checks.
 */
public interface Logger2 {
    String getName();

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isWarnEnabled();

    boolean isErrorEnabled();

    void logObject(Object msg);

    void logError(String msg);

    void logInfo(String msg);

    void logThrowable(String msg, Throwable t);

    void logFormatted(String format, Integer level, Object arg);

    void logErrorCause(String msg, Throwable t);

    void logObjectMessage(Object msg, String extra);

    void logObjects(Object a, Object b);

    /**
     * Maps the level through MathUtil.toLevelValue. Values 0, 10, 20, 30 and 40 select trace,
     * debug, info, warn and error.
     */
    default boolean isLevelEnabled(int level) {
        int k = MathUtil.toLevelValue(level);
        switch (k) {
            case 0:
                return isTraceEnabled();
            case 10:
                return isDebugEnabled();
            case 20:
                return isInfoEnabled();
            case 30:
                return isWarnEnabled();
            case 40:
                return isErrorEnabled();
            default:
                // Reached only when the mapped value is not one of the five known ones. The
                // original level 1 to 5 is named ERROR down to TRACE for the message, and any
                // other level is named "null".
                String name = switch (level) {
                    case 1 -> "ERROR";
                    case 2 -> "WARN";
                    case 3 -> "INFO";
                    case 4 -> "DEBUG";
                    case 5 -> "TRACE";
                    default -> "null";
                };
                // The helper receives the level name, then the suffix, then the prefix. The return
                // below runs only if the helper returns normally.
                ThrowingDispatcher.throwIllegalArgumentWithValues(name, "] not recognized.", "Level [");
                return false;
        }
    }
}
