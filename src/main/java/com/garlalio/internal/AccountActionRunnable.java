/*
 * Runs one of four account actions on a DirectAccountActivity, picked by the mode given at
 * construction, so one Runnable class can serve several triggers. Mode 0 starts a Google
 * credential request through the activity's AuthSessionController. Modes 1 and 2 call checkAccount
 * with "activate" or "revoke", and any other mode opens a fixed web page. In the credential path
 * the outcome goes to a CredentialResultHandler tagged with a new session id, and errors go to a
 * DetailInfo built for the activity.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.CancellationSignal;

import android.view.View;
import com.garlalio.youtube.DirectAccountActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class AccountActionRunnable implements Runnable {
    /**
     * Selects the branch in run: 0, 1 or 2, with every other value taking the default branch.
     */
    public final int mode;
    public final DirectAccountActivity activity;

    public AccountActionRunnable(DirectAccountActivity directAccountActivity, int i) {
        this.mode = i;
        this.activity = directAccountActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        DirectAccountActivity directAccountActivity = this.activity;
        switch (i) {
            case 0:
                // The checking flag guards against re-entry, so a second run while a check is in
                // progress, or after the activity stops being active, does nothing.
                if (!directAccountActivity.checking && directAccountActivity.isActive()) {
                    directAccountActivity.checking = true;
                    // The controls are disabled and a prompt to pick an account is shown, and this
                    // method never re-enables them.
                    directAccountActivity.setControlsEnabled(false);
                    directAccountActivity.messageView.setVisibility(View.VISIBLE);
                    directAccountActivity.messageView.setTextColor(-6574653);
                    directAccountActivity.messageView.setText(R.string.direct_google_select_account);
                    AuthSessionController authSessionController = directAccountActivity.credentialHelper;
                    DetailInfo detailInfo = new DetailInfo(directAccountActivity, 4);
                    Context context = authSessionController.activity;
                    // A controller that is closed, or that is already running a session, drops the
                    // request.
                    if (!authSessionController.closed && !authSessionController.active) {
                        // A session starts only when both configured ids match their expected
                        // formats; otherwise the failure goes to detailInfo as code 2.
                        if ("".matches("[A-Za-z0-9._-]+\\.apps\\.googleusercontent\\.com") && "".matches("1:[0-9]+:android:[a-fA-F0-9]+")) {
                            authSessionController.active = true;
                            // Each session takes the next id, and j is passed to both the result
                            // handler and failSession, which ties every outcome to this session.
                            long j = authSessionController.sessionId + 1;
                            authSessionController.sessionId = j;
                            // Random nonce; the raw bytes are wiped once encoded
                            byte[] bArr = new byte[32];
                            new SecureRandom().nextBytes(bArr);
                            String encodeToString;
                            SessionCallback sessionCallback;
                            try {
                                // URL-safe Base64 without padding turns the 32 bytes into 43
                                // characters (256 bits at 6 bits per character, rounded up).
                                encodeToString = Base64.getUrlEncoder().withoutPadding().encodeToString(bArr);
                                sessionCallback = new SessionCallback(encodeToString);
                            } finally {
                                // The finally clause clears the buffer even if encoding or
                                // building the callback throws.
                                Arrays.fill(bArr, (byte) 0);
                            }
                            // A fresh CancellationSignal is made for each session and kept on the
                            // controller, where later code can reach it.
                            authSessionController.cancelSignal = new CancellationSignal();
                            try {
                                // The AuthCallback is created once, from the application context
                                // rather than the activity, and later sessions reuse it.
                                if (authSessionController.authCallback == null) {
                                    Context applicationContext = context.getApplicationContext();
                                    applicationContext.getClass();
                                    authSessionController.authCallback = new AuthCallback(applicationContext, 4);
                                }
                                // The same (placeholder) server client id as the check above.
                                SignInWithGoogleOption nonceOption = new SignInWithGoogleOption("", encodeToString);
                                ArrayList arrayList = new ArrayList();
                                arrayList.add(nonceOption);
                                // The request carries a single option: the sign-in option that
                                // holds the nonce.
                                CredentialOptions credentialOptions = new CredentialOptions(CollectionUtils.immutableCopy(arrayList));
                                AuthCallback callbackAdapter = authSessionController.authCallback;
                                CancellationSignal cancellationSignal = authSessionController.cancelSignal;
                                Executor executor = authSessionController.executor;
                                CredentialResultHandler credentialResultHandler = new CredentialResultHandler(authSessionController, j, detailInfo, sessionCallback);
                                // These getClass calls act as null checks; a NullPointerException
                                // is a RuntimeException, so the catch below fails the session with
                                // code 3.
                                callbackAdapter.getClass();
                                executor.getClass();
                                // If no provider is found for these options, the handler gets a
                                // ProviderException and no request is sent.
                                CredentialManagerDelegate credentialSource = FutureHolder.getBestProvider(new FutureHolder(context), credentialOptions);
                                if (credentialSource == null) {
                                    credentialResultHandler.onError(new ProviderException(
                                            "getCredentialAsync no provider dependencies found - please ensure the desired provider dependencies are added"));
                                } else {
                                    credentialSource.onGetCredential(context, credentialOptions, cancellationSignal, executor, credentialResultHandler);
                                }
                            } catch (RuntimeException e) {
                                // Any runtime failure while the request is built or sent fails
                                // session j with code 3.
                                authSessionController.failSession(j, detailInfo, 3);
                            }
                        } else {
                            detailInfo.handleGoogleError(2);
                        }
                    }
                }
                return;
            case 1:
                {
                    // Modes 1 and 2 differ only in the action string passed to checkAccount.
                    directAccountActivity.checkAccount("activate");
                    return;
                }
            case 2:
                {
                    directAccountActivity.checkAccount("revoke");
                    return;
                }
            default:
                {
                    // Any mode other than 0, 1 or 2 opens a fixed web page from the activity.
                    UrlLauncher.open(directAccountActivity, "https://www.vendor.example/#gia");
                    return;
                }
        }
    }
}
