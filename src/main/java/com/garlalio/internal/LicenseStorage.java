package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;

/**
 * Kinds: 0 the licence store of the protected core (which module the signed-in licence activated),
 * 12 retries a token request with a reCAPTCHA token when the plain request failed, 13 retries a
 * request once with a fresh reCAPTCHA token, 14 relays the offline recognizer's results to the
 * voice callbacks, 7 holds the callbacks of a value picker, 21 the headers of the sign-in backend's requests.
 */
public final class LicenseStorage implements Continuation<Object, Task<Object>>, RecognitionCallback {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object keyAliasPrefix;

    public LicenseStorage(Context context, int kind) {
        this(kind, context.getApplicationContext().getSharedPreferences("protected_core_license", Context.MODE_PRIVATE),
                context.getApplicationContext(), null, null);
    }

    public LicenseStorage(TextView preview, Consumer previewAction, Consumer commitAction, Runnable doneAction, int kind) {
        this(kind, preview, previewAction, commitAction, doneAction);
    }

    public LicenseStorage(ActiveGuard guard, Consumer onPartialText, Consumer onResult, Runnable onError) {
        this(14, guard, onPartialText, onResult, onError);
    }

    public LicenseStorage(String email, FirebaseAuth.TokenVerifier verifier, RecaptchaAction action, Continuation tokenContinuation) {
        this(13, email, verifier, action, tokenContinuation);
    }

    public LicenseStorage(RecaptchaAction action, FirebaseAuth auth, String email, Continuation tokenContinuation, int kind) {
        this(kind, action, auth, email, tokenContinuation);
    }

    public LicenseStorage(String packageName, String clientVersion) {
        this(21, packageName, clientVersion, null, null);
    }

    // Kind 21: names the app and client version to the sign-in backend, and asks for messages in the device language.
    public void applyHeaders(HttpURLConnection connection) {
        connection.setRequestProperty("X-Android-Package", (String) first);
        connection.setRequestProperty("X-Client-Version", (String) second);
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toLanguageTag());
    }

    private LicenseStorage(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.keyAliasPrefix = "protected_core_";
    }

    /** True when the stored licence activated this core's module. */
    public boolean matches(ProtectedCore core) {
        SharedPreferences prefs = (SharedPreferences) first;
        return prefs.getString("email", null) != null && core.moduleId.equals(prefs.getString("module", null));
    }

    public boolean isActivated(ProtectedCore core) {
        return matches(core);
    }

    /** Stores the licence for the installed core, unless the sign-in it belongs to is no longer current. */
    public void save(String email, BooleanSupplier stillCurrent) throws IOException, JSONException {
        ProtectedCore core = ProtectedCore.loadProtectedCore((Context) second);
        if (stillCurrent.getAsBoolean()) {
            ((SharedPreferences) first).edit().putString("email", email).putString("module", core.moduleId).commit();
        }
    }

    public void clear() {
        ((SharedPreferences) first).edit().clear().commit();
    }

    @Override
    public Task<Object> then(Task<Object> task) {
        if (task.isSuccessful()) {
            return task;
        }
        switch (kind) {
            case 12: {
                // The plain request failed: with a verifier, fetch a token and send the request again
                // through the token continuation; without one the failure stands.
                FirebaseAuth auth = (FirebaseAuth) second;
                FirebaseAuth.TokenVerifier verifier;
                synchronized (auth) {
                    verifier = auth.tokenVerifier;
                }
                if (verifier == null) {
                    return task;
                }
                return verifier.fetchToken((String) third, false, (RecaptchaAction) first).continueWithTask((Continuation) fourth);
            }
            case 13:
                // A request sent with a token failed: send it once more with a freshly fetched token.
                return ((FirebaseAuth.TokenVerifier) second).fetchToken((String) first, true, (RecaptchaAction) third)
                        .continueWithTask((Continuation) fourth);
            default:
                return task;
        }
    }

    @Override
    public void onValue(String partialResult) {
        if (kind == 7) {
            // Picker edit: the preview line and the preview action follow the text.
            ((TextView) first).setText(partialResult);
            ((Consumer) second).accept(partialResult);
        } else if (!((ActiveGuard) first).closed) {
            ((Consumer) second).accept(partialResult);
        }
    }

    @Override
    public void onMessage(String result) {
        if (kind == 7 || !((ActiveGuard) first).closed) {
            ((Consumer) third).accept(result);
        }
    }

    @Override
    public void onError(String finalResult) {
        // A picker closed without its action key ends with the done action.
        if (kind == 7) ((Runnable) fourth).run();
        else onMessage(finalResult);
    }

    @Override
    public void onError(IOException error) {
        if (kind != 7) ((ActiveGuard) first).release();
        ((Runnable) fourth).run();
    }
}
