/*
 * Continues a Firebase sign-in for an AuthSessionController, with the step chosen by index. In
 * either step, if the session for timestamp is no longer active, the listener signs out and
 * deletes the app handle and reports nothing. Step 0 reports a failed sign-in with a mapped error
 * code. If the signed-in user has an active profile and an email, step 0 instead requests an
 * access token, handled by a step-1 listener on the owner's executor. Step 1 resets the owner when
 * the token is non-empty, then runs a DialogTask with the token on the activity's executor; a
 * missing token is reported as a failure.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DirectAccountActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.nghien.carviewapp.duodirect.auto.R;

public final class SignInCompleteListener implements OnCompleteListener {
    public final int index;
    public final AuthSessionController owner;
    public final long timestamp;
    public final FirebaseAuth auth;
    public final AuthAppHandle callbacks;
    public final DetailInfo activityRef;

    public SignInCompleteListener(AuthSessionController ctrl, long timestamp, FirebaseAuth auth, AuthAppHandle callbacks,
            DetailInfo app, int i) {
        this.index = i;
        this.owner = ctrl;

        this.timestamp = timestamp;
        this.auth = auth;
        this.callbacks = callbacks;
        this.activityRef = app;
    }


    @Override
    public final void onComplete(Task task) {
        switch (this.index) {
            case 0: {
                AuthSessionController owner = this.owner;
                long ts = this.timestamp;
                boolean active = owner.isSessionActive(ts);
                FirebaseAuth auth = this.auth;
                AuthAppHandle callbacks = this.callbacks;
                // signOut and delete each sit in their own try block, so a RuntimeException from
                // signOut still lets delete run.
                if (!active) {
                    try {
                        auth.signOut();
                    } catch(RuntimeException e) {
                        // ignored
                    }
                    try {
                        callbacks.delete();
                    } catch(RuntimeException e) {
                        // ignored
                    }
                }
                else {
                    boolean flag = task.isSuccessful();
                    DetailInfo app = this.activityRef;
                    if (!flag) {
                        owner.failSession(ts, app, AuthSessionController.mapAuthErrorCode(task.getException()));
                    } else {
                        AuthUser user = auth.getCurrentUser();
                        if (user != null) {
                            UserProfile profile = user.profile;
                            // A missing user, an inactive profile or a null email all fall through
                            // to failSession with code 5.
                            if (profile.active && profile.email != null) {
                                // The token is fetched through the FirebaseAuth instance for the
                                // user's app name. The step-1 listener gets the same timestamp,
                                // auth, handle and activity reference, so it checks the same
                                // session.
                                FirebaseAuth.getInstance(AuthAppHandle.getInstance(user.appName)).getAccessToken(false)
                                        .addOnCompleteListener(owner.executor,
                                                new SignInCompleteListener(owner, ts, auth, callbacks, app, 1));
                                return;
                            }
                        }
                        owner.failSession(ts, app, 5);
                    }
                }
                return;
            }
            default: {
                FirebaseAuth auth = this.auth;
                AuthAppHandle callbacks = this.callbacks;
                AuthSessionController owner = this.owner;
                long ts = this.timestamp;
                if (!owner.isSessionActive(ts)) {
                    try {
                        auth.signOut();
                    } catch(RuntimeException e) {
                        // ignored
                    }
                    try {
                        callbacks.delete();
                    } catch(RuntimeException e) {
                        // ignored
                    }
                } else {
                    String idToken;
                    // A failed task or a null result gives a null token. Both null and empty
                    // tokens go to failSession, and getException() can be null there when the task
                    // succeeded with an empty token.
                    if (task.isSuccessful() && task.getResult() != null) {
                        idToken = ((TokenResult) task.getResult()).token;
                    } else {
                        idToken = null;
                    }
                    DetailInfo app = this.activityRef;
                    if (idToken != null && !idToken.isEmpty()) {
                        // The owner is reset before the activity check, so the session ends even
                        // when the activity is no longer active and nothing more is shown.
                        owner.reset();
                        // app.value is cast to DirectAccountActivity, so any other type throws
                        // ClassCastException.
                        DirectAccountActivity direct = (DirectAccountActivity) app.value;
                        if (direct.isActive()) {
                            direct.messageView.setText(R.string.direct_duo_account_checking);
                            direct.executor.execute(new DialogTask(direct, "google", idToken, 6));
                        }
                    } else {
                        owner.failSession(ts, app, AuthSessionController.mapAuthErrorCode(task.getException()));
                    }
                }
                return;
            }
        }
    }
}
