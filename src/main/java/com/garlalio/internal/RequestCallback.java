package com.garlalio.internal;

import android.text.TextUtils;

import java.util.Objects;

public final class RequestCallback implements ResultCallback2 {
    public final int action;
    public final Dispatcher callback;
    public final ErrorCallback requestClient;

    @Override // com.garlalio.internal.ResultCallback2
    public final void onSuccess(StringParser stringParser) {
        switch (this.action) {
            case 0: {
                SessionResponse response = (SessionResponse) stringParser;
                if (!TextUtils.isEmpty(response.errorMessage)) {
                    this.callback.reportError(new Dispatcher(response.errorMessage, response.errorDetail, null, 23));
                    return;
                } else {
                    this.requestClient.sendRequest(new TokenRequest(response.token, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, false, null, this.callback, this);
                    return;
                }
            }
            case 1: {
                SignUpResponse response = (SignUpResponse) stringParser;
                if (!TextUtils.isEmpty(response.errorMessage)) {
                    this.callback.reportError(new Dispatcher(response.errorMessage, response.errorDetail, null, 23));
                    return;
                } else {
                    this.requestClient.sendRequest(new TokenRequest(response.token, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, response.newUser, null, this.callback, this);
                    return;
                }
            }
            case 2: {
                TokenResponse response = (TokenResponse) stringParser;
                this.requestClient.sendRequest(new TokenRequest(response.token, response.refreshToken, Long.valueOf(response.expiresIn)), null, null, response.newUser, null, this.callback, this);
                return;
            }
            default: {
                AccountResponse response = (AccountResponse) stringParser;
                if (TextUtils.isEmpty(response.errorMessage)) {
                    ErrorCallback.handleResponse(this.requestClient, response, this.callback, this);
                    return;
                } else {
                    this.callback.reportError(new Dispatcher(response.errorMessage, response.errorDetail, response.getExtra(), 23));
                    return;
                }
            }
        }
    }

    @Override // com.garlalio.internal.ResultCallback2
    public final void onFailure(String str) {
        switch (this.action) {
            case 0:
                this.callback.reportFailure(MediaStoreWriter.toStatus(str));
                return;
            case 1:
                this.callback.reportFailure(MediaStoreWriter.toStatus(str));
                return;
            case 2:
                this.callback.reportFailure(MediaStoreWriter.toStatus(str));
                return;
            default:
                this.callback.reportFailure(MediaStoreWriter.toStatus(str));
                return;
        }
    }

    public RequestCallback(ErrorCallback errorCallback, Dispatcher dispatcher, int i) {
        this.action = i;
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
