/*
 * Immutable pair of a message and a success flag; OK is a shared success instance whose message is
 * "ok".
 */
package com.garlalio.internal;

public final class StatusResult {
    public static final StatusResult OK = new StatusResult("ok", true);
    public final String message;
    public final boolean success;

    public StatusResult(String message, boolean success) {
        this.success = success;
        this.message = message;
    }
}
