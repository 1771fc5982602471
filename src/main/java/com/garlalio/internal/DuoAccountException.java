/*
 * Checked exception for a failed Duo account request; it carries caller-supplied detail apart from
 * its fixed message.
 */
package com.garlalio.internal;

public final class DuoAccountException extends Exception {

    public final String detail;

    public DuoAccountException(String detail) {
        super("Duo account request failed");
        this.detail = detail;
    }
}
