// Stand-in for com.google.android.recaptcha.internal.zznm (reCAPTCHA SDK, not served): the parse
// error for a field tag of the wrong wire type, as ErrorThrower.throwInvalidWireType throws it.
package com.google.android.recaptcha.internal;

import java.io.IOException;

public class zznm extends IOException {
    public zznm(String message) {
        super(message);
    }
}
