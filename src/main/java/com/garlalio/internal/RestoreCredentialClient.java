/*
 * Play services client for the restore-credential service: it binds using a fixed start action and
 * descriptor and turns the returned binder into a service interface, and it also declares dynamic
 * lookup, a minimum service version and the required API features.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class RestoreCredentialClient extends GmsClient<IInterface> {

  public RestoreCredentialClient(Context context, Looper looper, int clientId,
      ClientSettings options, ConnectionCallbacks connectCallbacks,
      OnConnectionFailedListener failedCallbacks, int pid) {
    super(context, looper, clientId, options, connectCallbacks, failedCallbacks);
  }

  @Override
  protected final IInterface createServiceInterface(IBinder iBinder) {
    // In the same process the binder may give a local RemoteService, returned directly; otherwise
    // the binder is wrapped in a RemoteBinderProxy, and this descriptor must match
    // getServiceDescriptor.
    IInterface iInterface = iBinder.queryLocalInterface("com.garlalio.internal.g20");
    return iInterface instanceof RemoteService
            ? (RemoteService) iInterface
            : new RemoteBinderProxy(iBinder, "com.garlalio.internal.g20", 0);
  }

  @Override
  protected final String getStartServiceAction() {
    return "com.google.android.gms.auth.blockstore.restorecredential.service.START_RESTORE_CRED";
  }

  @Override
  protected final String getServiceDescriptor() {
    return "com.garlalio.internal.g20";
  }

  @Override
  protected final boolean getUseDynamicLookup() {
    return true;
  }

  @Override
  public final int getMinApkVersion() {
    return 17895000;
  }

  @Override
  public final Feature[] getApiFeatures() {
    return ApiFeatures.RESTORE_CREDENTIAL;
  }
}
