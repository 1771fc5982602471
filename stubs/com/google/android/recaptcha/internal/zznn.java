// Stand-in for com.google.android.recaptcha.internal.zznn (reCAPTCHA SDK, not served): a message
// parse error, as ErrorThrower.throwParseError throws it.
package com.google.android.recaptcha.internal;

import java.io.IOException;

public class zznn extends IOException {
    public zznn(String message) {
        super(message);
    }
}
