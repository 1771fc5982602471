/*
 * Receives the parsed email-link reply, turns its tokens into a TokenInfo and asks the helper to
 * look up the account, passing itself as the token callback. onToken ends in deliverResult, while
 * onFailure and reportError both end in deliverError.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/** Finishes an email-link sign-in: looks up the account of the returned tokens, then hands them to the callback. */
public final class EmailLinkCallback implements ResultCallback2, TokenCallback {
    public final int kind;
    private final DetailInfo helper;
    private final Dispatcher callback;

    public EmailLinkCallback(DetailInfo helper, Dispatcher callback, int kind) {
        this.kind = kind;
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void onSuccess(StringParser result) {
        EmailLinkResponse response = (EmailLinkResponse) result;
        // expiresIn is boxed here; a reply without it carries 0.
        TokenInfo token = new TokenInfo(response.refreshToken, response.idToken, Long.valueOf(response.expiresIn));
        helper.lookupAccount(token, null, null, Boolean.valueOf(response.isNewUser), null, callback, this);
    }

    @Override
    public void onFailure(String err) {
        // The error string becomes a Status through AuthErrors before delivery.
        callback.deliverError(AuthErrors.toStatus(err));
    }

    @Override
    public void onToken(TokenInfo token) {
        callback.deliverResult(token);
    }

    @Override
    public void reportError(Status status) {
        callback.deliverError(status);
    }
}
