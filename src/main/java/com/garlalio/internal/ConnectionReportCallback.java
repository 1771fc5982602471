package com.garlalio.internal;

import com.google.android.gms.common.ConnectionResult;

/** Told how binding to a remote service ended: code 0 bound, anything else failed. */
public interface ConnectionReportCallback {
    void onReportServiceBinding(ConnectionResult connectionResult);
}
