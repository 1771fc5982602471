// Stand-in for com.google.android.recaptcha.internal.zzce (reCAPTCHA SDK, not served): an error
// with two codes and a cause, as ErrorThrower.throwCryptoError throws it.
package com.google.android.recaptcha.internal;

import java.io.IOException;

public class zzce extends IOException {
    public final int code;
    public final int detail;

    public zzce(int code, int detail, Throwable cause) {
        super("error " + code + "/" + detail, cause);
        this.code = code;
        this.detail = detail;
    }
}
