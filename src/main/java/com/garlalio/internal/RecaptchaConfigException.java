package com.garlalio.internal;

/** Fetching the project's reCAPTCHA configuration failed; sign-in goes on without a token. */
public final class RecaptchaConfigException extends Exception {
    public RecaptchaConfigException(String message) {
        super(message);
    }
}
