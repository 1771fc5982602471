/*
 * Translates service connection callbacks into messages posted through the owner's e. A null
 * binder posts code 4 or 5. A live binder is stored as the owner's ProxyStub and followed by code
 * 7 carrying a PostConnectCallback. A disconnect clears the stub and posts code 6.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.BaseGmsClient;

public final class ServiceConnectionCallback implements ServiceConnection {
  public final ApiClientBase owner;
  public final int clientId;

  public ServiceConnectionCallback(ApiClientBase owner, int clientId) {
    this.owner = owner;
    this.clientId = clientId;
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
    if (iBinder == null) {
      int state;
      synchronized (owner.f) {
        state = owner.m;
      }
      // State 3 also sets t and selects code 5; both null-binder messages carry v's current value
      // and 16.
      if (state == 3) {
        owner.t = true;
        owner.e.sendMessage(owner.e.obtainMessage(5, owner.v.get(), 16));
      } else {
        owner.e.sendMessage(owner.e.obtainMessage(4, owner.v.get(), 16));
      }
      return;
    }

    // The stub field h is written only under lock g, both here and on disconnect.
    synchronized (owner.g) {
      // An in-process broker proxy is reused as is; otherwise the binder is wrapped.
      IInterface iInterface = iBinder.queryLocalInterface("com.garlalio.internal.w11");
      if (iInterface == null || !(iInterface instanceof ProxyStub)) {
        owner.h = new ProxyStub(iBinder);
      } else {
        owner.h = (ProxyStub) iInterface;
      }
    }
    owner.e.sendMessage(owner.e.obtainMessage(7, clientId, -1, new PostConnectCallback(owner, 0, null)));
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    synchronized (owner.g) {
      owner.h = null;
    }
    owner.e.sendMessage(owner.e.obtainMessage(6, clientId, 1));
  }
}
