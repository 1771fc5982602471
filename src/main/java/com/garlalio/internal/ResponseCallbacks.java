/*
 * A callback contract with seven methods that deliver request outcomes: a token credential,
 * provider or download parcelables, Dispatcher-wrapped failures and errors, and Status results
 * with or without details.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public interface ResponseCallbacks {
    void onCredential(TokenInfo token);

    void onProviderInfo(AbstractSafeParcelable providerInfo);

    void onDownload(TokenInfo token, AbstractSafeParcelable download);

    void onFailure(Dispatcher failure);

    void onError(Dispatcher error);

    void onResponse(Status status, AbstractSafeParcelable details);

    void onStatus(Status status);
}
