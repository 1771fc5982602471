/*
 * Passes the outcome of a request to a Dispatcher; the action number fixed at construction picks
 * how the response is read. For actions 0 to 2, a successful token response becomes a TokenInfo.
 * That TokenInfo goes to requestClient.lookupAccount, with this object passed as the TokenCallback
 * whose onToken and reportError forward to the dispatcher. Any other action reads a sign-in
 * response. Failures turn the message string into a Status through AuthErrors.toStatus, the same
 * way for every action.
 */
package com.garlalio.internal;

import android.text.TextUtils;

import com.google.android.gms.common.api.Status;

import java.util.Objects;

public final class RequestCallback implements ResultCallback2, TokenCallback {
    public final int action;
    public final Dispatcher callback;
    public final DetailInfo requestClient;

    @Override // com.garlalio.internal.ResultCallback2
    public final void onSuccess(StringParser stringParser) {
        switch (this.action) {
            case 0: {
                TokenResponse2 response = (TokenResponse2) stringParser;
                // A non-empty temporaryProof ends the flow at once. The dispatcher gets status
                // 17025 and a PhoneAuthResult holding the phone number and proof, and no account
                // lookup happens.
                if (!TextUtils.isEmpty(response.temporaryProof)) {
                    this.callback.failWithCredential(new Status(17025, null), new PhoneAuthResult(null, null, response.phoneNumber, response.temporaryProof, true));
                    return;
                } else {
                    // Action 0 always passes false for the new-user flag, while action 1 passes
                    // the response's own isNewUser. expiresIn is boxed into the TokenInfo.
                    this.requestClient.lookupAccount(new TokenInfo(response.idToken, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, false, null, this.callback, this);
                    return;
                }
            }
            case 1: {
                TokenResponse2 response = (TokenResponse2) stringParser;
                if (!TextUtils.isEmpty(response.temporaryProof)) {
                    this.callback.failWithCredential(new Status(17025, null), new PhoneAuthResult(null, null, response.phoneNumber, response.temporaryProof, true));
                    return;
                } else {
                    this.requestClient.lookupAccount(new TokenInfo(response.idToken, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, response.isNewUser, null, this.callback, this);
                    return;
                }
            }
            case 2: {
                // Action 2 reads a different response type and has no temporary-proof check, so it
                // always goes on to the account lookup.
                TokenResponse response = (TokenResponse) stringParser;
                this.requestClient.lookupAccount(new TokenInfo(response.idToken, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, false, null, this.callback, this);
                return;
            }
            default: {
                SignInResponse response = (SignInResponse) stringParser;
                // An empty errorMessage sends the response to handleCredentialResponse. Otherwise
                // the error is reported along with the credential, email and pending token the
                // response still carries.
                if (TextUtils.isEmpty(response.errorMessage)) {
                    DetailInfo.handleCredentialResponse(this.requestClient, response, this.callback, this);
                    return;
                } else {
                    this.callback.reportError(new Dispatcher(AuthErrors.toStatus(response.errorMessage), response.toCredential(), response.email, response.pendingToken));
                    return;
                }
            }
        }
    }

    @Override // com.garlalio.internal.ResultCallback2
    public final void onFailure(String str) {
        // All four branches do the same thing: the failure string is mapped to a Status and
        // delivered as an error.
        switch (this.action) {
            case 0:
                this.callback.deliverError(AuthErrors.toStatus(str));
                return;
            case 1:
                this.callback.deliverError(AuthErrors.toStatus(str));
                return;
            case 2:
                this.callback.deliverError(AuthErrors.toStatus(str));
                return;
            default:
                this.callback.deliverError(AuthErrors.toStatus(str));
                return;
        }
    }

    @Override // com.garlalio.internal.TokenCallback
    public final void onToken(TokenInfo token) {
        this.callback.deliverResult(token);
    }

    @Override // com.garlalio.internal.TokenCallback
    public final void reportError(Status status) {
        this.callback.deliverError(status);
    }

    public RequestCallback(DetailInfo errorCallback, Dispatcher dispatcher, int i) {
        this.action = i;
        // Every action except 1 rejects a null DetailInfo here; action 1 stores whatever it is
        // given.
        switch (i) {
            case 1:
                this.callback = dispatcher;
                this.requestClient = errorCallback;
                return;
            case 2:
                this.callback = dispatcher;
                Objects.requireNonNull(errorCallback);
                this.requestClient = errorCallback;
                return;
            case 3:
                this.callback = dispatcher;
                Objects.requireNonNull(errorCallback);
                this.requestClient = errorCallback;
                return;
            default:
                this.callback = dispatcher;
                Objects.requireNonNull(errorCallback);
                this.requestClient = errorCallback;
                return;
        }
    }
}
