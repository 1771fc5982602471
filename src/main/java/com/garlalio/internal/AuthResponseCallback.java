package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** What the sign-in backend answers to one operation: a token, a confirmation or a failure. */
public interface AuthResponseCallback {
    void onTokenResponse(TokenResponse response);

    void onConfirmationResponse(AbstractSafeParcelable response);

    void onTokenAndUserResponse(TokenResponse token, AbstractSafeParcelable userInfo);

    void onSecondFactorRequired(ResponseHolder holder);

    void onFailureWithInfo(ResponseHolder holder);

    void onFailureWithCredential(Status status, AbstractSafeParcelable credential);

    void onFailure(Status status);
}
