// Stand-in for com.google.android.recaptcha.Recaptcha (reCAPTCHA SDK, not served). The SDK is not
// part of this build, so fetching a client always fails, and callers take their failure path.
package com.google.android.recaptcha;

import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Recaptcha {
    private Recaptcha() {
    }

    public static Task<RecaptchaTasksClient> fetchTaskClient(Application application, String siteKey) {
        return Tasks.forException(new UnsupportedOperationException("reCAPTCHA is not available in this build"));
    }
}
