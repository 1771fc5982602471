// Stand-in for com.google.android.recaptcha.RecaptchaTasksClient (reCAPTCHA SDK, not served): the
// client that turns an action into a reCAPTCHA token.
package com.google.android.recaptcha;

import com.google.android.gms.tasks.Task;

public interface RecaptchaTasksClient {
    Task<String> executeTask(RecaptchaAction action);
}
