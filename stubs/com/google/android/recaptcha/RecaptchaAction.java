// Stand-in for com.google.android.recaptcha.RecaptchaAction (reCAPTCHA SDK, not served): the action
// a token is requested for, used only as a type by the app.
package com.google.android.recaptcha;

public final class RecaptchaAction {
    private RecaptchaAction() {
    }
}
