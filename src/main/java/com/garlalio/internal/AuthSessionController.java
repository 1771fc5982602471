/*
 * Runs token sign-ins against a Firebase app instance created for each attempt, and reports
 * failures to a DetailInfo callback. isSessionActive requires the controller to be open, marked
 * active and holding the same sessionId. Because close() advances the id, callbacks for older
 * sessions become no-ops. signInWithToken stores the new auth and app on the controller and hands
 * completion to SignInCompleteListener on the activity's main executor. reset signs out and
 * deletes that app, and both failSession and close use it.
 */
package com.garlalio.internal;

import android.os.CancellationSignal;

import com.garlalio.youtube.DirectAccountActivity;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.auth.FirebaseAuth;

import java.util.UUID;
import java.util.concurrent.Executor;

public final class AuthSessionController implements AutoCloseable {
    public FirebaseAuth auth;
    public final DirectAccountActivity activity;
    public boolean active;
    public CancellationSignal cancelSignal;
    public boolean closed;
    public final Executor executor;
    public AuthCallback authCallback;
    public AuthAppHandle firebaseApp;
    public long sessionId;

    public AuthSessionController(DirectAccountActivity activity) {
        this.activity = activity;
        this.executor = activity.getMainExecutor();
    }

    /**
     * Does nothing for a stale or closed session. Any RuntimeException while building options,
     * creating the app or starting sign-in is reported as code 2, the same code mapAuthErrorCode
     * gives configuration errors.
     */
    public static void signInWithToken(AuthSessionController controller, long sessionId, String token, DetailInfo callback) {
        if (!controller.isSessionActive(sessionId)) return;
        try {
            ArgumentChecks.checkNotEmpty("YOUR_API_KEY", "ApiKey must be set.");
            ArgumentChecks.checkNotEmpty("YOUR_APP_ID", "ApplicationId must be set.");
            FirebaseOptions appOptions = new FirebaseOptions.Builder()
                    .setApplicationId("YOUR_APP_ID")
                    .setApiKey("YOUR_API_KEY")
                    .setProjectId("YOUR_PROJECT_ID")
                    .build();
            // A separate, uniquely named app instance per sign-in attempt.
            AuthAppHandle firebaseApp = AuthAppHandle.initialize(
                    controller.activity.getApplicationContext(),
                    appOptions,
                    "duo-google-" + UUID.randomUUID()
            );
            // Auth is bound to the per-attempt app, not the default one, so reset can tear both
            // down together.
            FirebaseAuth auth = FirebaseAuth.getInstance(firebaseApp);
            controller.firebaseApp = firebaseApp;
            controller.auth = auth;
            auth.signInWithCredential(new TokenRequest(token, null))
                    .addOnCompleteListener(controller.executor, new SignInCompleteListener(
                            controller,
                            sessionId,
                            auth,
                            firebaseApp,
                            callback,
                            0
                    ));
        } catch (RuntimeException exception) {
            controller.failSession(sessionId, callback, 2);
        }
    }

    /**
     * Maps a sign-in failure to a callback code: 4 for network errors; 2 for a disallowed
     * operation, an invalid API key or an unauthorized app; 5 for anything else, including null.
     */
    public static int mapAuthErrorCode(Exception exception) {
        if (exception instanceof FirebaseNetworkException) {
            return 4;
        }
        if (exception instanceof KeyedDataException) {
            String key = ((KeyedDataException) exception).key;
            if ("ERROR_OPERATION_NOT_ALLOWED".equals(key)
                    || "ERROR_INVALID_API_KEY".equals(key)
                    || "ERROR_APP_NOT_AUTHORIZED".equals(key)) {
                return 2;
            }
        }
        return 5;
    }

    public final boolean isSessionActive(long sessionId) {
        return !closed && active && sessionId == this.sessionId;
    }

    public final void failSession(long sessionId, DetailInfo callback, int code) {
        // Ignores stale ids, so a late failure from an old attempt cannot reset the current one.
        // reset runs before the callback, so the callback sees a cleared controller.
        if (!isSessionActive(sessionId)) return;
        reset();
        callback.handleGoogleError(code);
    }

    @Override
    public final void close() {
        closed = true;
        // Advancing the id invalidates the ids held by in-flight listeners.
        sessionId++;
        CancellationSignal cancelSignal = this.cancelSignal;
        if (cancelSignal != null) cancelSignal.cancel();
        reset();
    }

    /**
     * Signs out before deleting the app and ignores runtime errors from either, so both fields end
     * up null. Null fields are skipped, so repeated calls do nothing further.
     */
    public final void reset() {
        active = false;
        cancelSignal = null;
        FirebaseAuth auth = this.auth;
        AuthAppHandle app = firebaseApp;
        if (auth != null) {
            try { auth.signOut(); } catch (RuntimeException ignored) {}
        }
        if (app != null) {
            try { app.delete(); } catch (RuntimeException ignored) {}
        }
        this.auth = null;
        this.firebaseApp = null;
    }
}
