/*
 * Splits a backend message at its first colon and maps a known code to its numeric status, keeping
 * the trimmed text after the colon as detail. Unknown codes map to 17499, with the whole original
 * message as detail.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/** Turns an error message of the sign-in backend ("CODE" or "CODE : detail") into a status. */
public final class AuthErrors {
    private AuthErrors() {
    }

    public static Status toStatus(String message) {
        String code = message == null ? "" : message;
        String detail = null;
        int colon = code.indexOf(':');
        if (colon >= 0) {
            detail = code.substring(colon + 1).trim();
            code = code.substring(0, colon).trim();
        }
        int statusCode;
        switch (code) {
            case "USER_DISABLED": statusCode = 17005; break;
            case "TOO_MANY_ATTEMPTS_TRY_LATER": statusCode = 17010; break;
            case "USER_NOT_FOUND": statusCode = 17011; break;
            case "CREDENTIAL_TOO_OLD_LOGIN_AGAIN": statusCode = 17014; break;
            case "INVALID_ID_TOKEN": statusCode = 17017; break;
            case "TOKEN_EXPIRED": statusCode = 17021; break;
            case "REQUIRES_SECOND_FACTOR_AUTH": statusCode = 17078; break;
            // For example, "WEAK_PASSWORD : too short" gives 17499 with that full string as
            // detail, and a null message gives 17499 with null detail.
            default: statusCode = 17499; detail = message; break;
        }
        return new Status(statusCode, detail);
    }
}
