// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth, not served). No sign-in service
// is part of this build: there is never a signed-in user, and a sign-in or token request fails as
// with an unreachable service, with FirebaseNetworkException.
package com.google.firebase.auth;

import com.garlalio.internal.AuthAppHandle;
import com.garlalio.internal.AuthUser;
import com.garlalio.internal.FirebaseAuthRegistrar;
import com.garlalio.internal.ProviderInfo;
import com.garlalio.internal.TokenRequest;
import com.garlalio.internal.TokenResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.inject.Provider;

import java.util.HashMap;
import java.util.concurrent.Executor;

public class FirebaseAuth {
    // The reCAPTCHA verifier of the project's sign-in settings; none is configured in this build.
    public TokenVerifier tokenVerifier;

    /** What the sign-in code reads of a reCAPTCHA verifier: its lock, its config and a token fetch. */
    public static final class TokenVerifier {
        public final Object lock = new Object();
        public Object recaptchaConfig;
        // The app whose reCAPTCHA clients it fetches, the last site-key config and the client fetch per tenant.
        public AuthAppHandle authHandle;
        public ProviderInfo lastResult;
        public final HashMap tasks = new HashMap();

        public Task fetchToken(String email, boolean forceRefresh, RecaptchaAction action) {
            return Tasks.forException(new FirebaseNetworkException("No sign-in service in this build"));
        }
    }

    public FirebaseAuth(AuthAppHandle app, Provider provider, Executor lightweightExecutor, Executor blockingExecutor) {
    }

    public static FirebaseAuth getInstance(AuthAppHandle app) {
        return FirebaseAuthRegistrar.getInstance(app).getFirebaseAuth();
    }

    public AuthUser getCurrentUser() {
        return null;
    }

    public Task<Object> signInWithCredential(TokenRequest credential) {
        return Tasks.forException(new FirebaseNetworkException("No sign-in service in this build"));
    }

    public Task<TokenResult> getAccessToken(boolean forceRefresh) {
        return Tasks.forException(new FirebaseNetworkException("No sign-in service in this build"));
    }

    public Task<Void> updateCurrentUser(AuthUser user) {
        return Tasks.forException(new FirebaseNetworkException("No sign-in service in this build"));
    }

    public void signOut() {
    }
}
