package com.garlalio.internal;

import com.google.android.gms.common.api.Status;

/**
 * Told of a failed call's status.
 */
public interface StatusFailureListener {
    void onStatusFailure(Status status);
}
