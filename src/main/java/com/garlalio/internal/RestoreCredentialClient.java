package com.garlalio.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class RestoreCredentialClient extends com.google.android.gms.common.internal.a {

  public RestoreCredentialClient(Context context, Looper looper, int clientId,
      ClientSettings options, ConnectionCallbacks connectCallbacks,
      OnConnectionFailedListener failedCallbacks, int pid) {
    super(context, looper, clientId, options, connectCallbacks, failedCallbacks, pid);
  }

  @Override
  public final IInterface l(IBinder iBinder) {
    IInterface iInterface = iBinder.queryLocalInterface("com.garlalio.internal.g20");
    return iInterface instanceof g20
            ? (g20) iInterface
            : new RestoreCredentialServiceProxy(iBinder);
  }

  @Override
  public final String r() {
    return "com.google.android.gms.auth.blockstore.restorecredential.service.START_RESTORE_CRED";
  }

  @Override
  public final String q() {
    return "com.garlalio.internal.g20";
  }

  @Override
  public final boolean s() {
    return true;
  }

  @Override
  public final int d() {
    return 17895000;
  }

  @Override
  public final Feature[] n() {
    return ApiFeatures.RESTORE_CREDENTIAL;
  }
}
