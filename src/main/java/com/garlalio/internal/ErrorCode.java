package com.garlalio.internal;

/** The failure kinds that diagnostics reports carry by name and throttle separately. */
public enum ErrorCode {
    ADB_AUTH_FAILED,
    ADB_CONNECT_FAILED,
    ADB_PAIR_FAILED,
    DIRECT_SESSION_REPORT,
    DISPLAY_CREATE_FAILED,
    DISPLAY_RESIZE_FAILED,
    POWER_FALLBACK,
    POWER_HELPER_FAILED,
    RECOVERY_FAILED
}
