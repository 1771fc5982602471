package com.garlalio.internal;

import java.io.IOException;

/** adbd refused this app's key: the device has to be paired again. */
public final class AuthException extends IOException {
    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
