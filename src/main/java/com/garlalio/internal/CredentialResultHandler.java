/*
 * Receives the outcome of an androidx Credential Manager request for one sign-in session,
 * identified by requestId. Errors are mapped to a numeric code and passed to the controller's
 * failSession. A result is accepted only if the session is still active and the result holds a
 * Google ID token credential whose nonce the validator accepts; the token then goes to
 * signInWithToken. Any other credential, a failure while reading it, or a rejected nonce fails the
 * session with code 5, while a result for an inactive session is dropped.
 */
package com.garlalio.internal;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;

import android.os.Bundle;

/**
 * Handles the result of a credential request.
 */
public final class CredentialResultHandler implements CredentialManagerCallback {
  public final AuthSessionController listener;
  public final long requestId;
  public final DetailInfo callback;
  public final SessionCallback nonceValidator;

  @Override
  public final void onError(Object object) {
    FormattedException formattedException = (FormattedException)object;
    boolean bl = formattedException instanceof UserCanceledException;
    // The codes are 1 for user cancel, 2 for a provider error, 3 for a NoCredentialException or
    // ResponseResult, and 4 for anything else. For example, a NoCredentialException passes both
    // earlier tests and ends at 3.
    int n = 1;
    if (!bl) {
      n = 2;
      if (formattedException instanceof ProviderException) {
        n = 2;
      } else if (!(formattedException instanceof NoCredentialException) && !(formattedException instanceof ResponseResult)) {
        n = 4;
      } else {
        n = 3;
      }
    }
    this.listener.failSession(this.requestId, this.callback, n);
  }

  @Override
  public final void onResult(Object object) {
    WrapperHolder wrapperHolder = (WrapperHolder)object;
    DetailInfo detailInfo = this.callback;
    AuthSessionController authSessionController = this.listener;
    long l = this.requestId;
    // A result for a session that is no longer active is ignored, and no failure is reported for
    // it.
    if (!authSessionController.isSessionActive(l)) {
      return;
    }
    try {
      Credential credentialData = wrapperHolder.wrapped;
      if (credentialData instanceof CustomCredential) {
        Credential credentialData2 = (CustomCredential)credentialData;
        if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
            .equals(credentialData2.getType())) {
          // Any exception raised while parsing the credential data lands in the catch below and
          // fails the session with code 5.
          String idToken = IdTokenCredential.createFrom(credentialData2.getData()).idToken;
          if (!this.nonceValidator.verifyNonce(idToken)) {
            authSessionController.failSession(l, detailInfo, 5);
            return;
          }
          AuthSessionController.signInWithToken(authSessionController, l, idToken, detailInfo);
          return;
        }
      }
      authSessionController.failSession(l, detailInfo, 5);
    }
    catch (Exception exception) {
      authSessionController.failSession(l, detailInfo, 5);
    }
  }

  public CredentialResultHandler(AuthSessionController authSessionController, long l, DetailInfo detailInfo, SessionCallback sessionCallback) {
    this.listener = authSessionController;
    this.requestId = l;
    this.callback = detailInfo;
    this.nonceValidator = sessionCallback;
  }
}
