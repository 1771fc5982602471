package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

public interface ResponseCallbacks {
    /**
     * Each method reports one outcome; onFailure and onError both carry a Dispatcher.
     */
    void onCredential(TokenInfo token);

    void onProviderInfo(ProviderInfoResponse providerInfo);

    void onDownload(TokenInfo token, DownloadResponse download);

    void onFailure(Dispatcher failure);

    void onError(Dispatcher error);

    void onResponse(Status status, ResponseDetails details);

    void onStatus(Status status);
}
