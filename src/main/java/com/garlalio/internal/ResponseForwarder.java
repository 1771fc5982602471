package com.garlalio.internal;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/** Passes a backend response, or its error message, on to whoever waits for it. */
public interface ResponseForwarder {
    void onResult(AbstractSafeParcelable payload);

    void onFailureMessage(String message);
}
