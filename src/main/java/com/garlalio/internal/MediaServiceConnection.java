/*
 * Binds to CarViewMediaService and reports the outcome to a Callback3 listener. bind() starts the
 * binding; onServiceConnected stores the MediaServiceBinder and calls onComplete; every failure
 * path goes through fail(), which unbinds and then calls onError. Once connected, getSession()
 * activates the service's session and returns its media callback. After unbind() the connection
 * drops its binder and listener and ignores later connection callbacks.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garlalio.youtube.CarViewMediaService;

/**
 * Binds to {@link CarViewMediaService} and exposes its media callback.
 */
public final class MediaServiceConnection implements ServiceConnection {
  /**
   * The application context is used so that the binding is made and released against the same
   * long-lived context.
   */
  public final Context appContext;
  public Callback3 listener;
  public MediaServiceBinder service;
  public boolean isBound;

  public MediaServiceConnection(Context context, Callback3 listener) {
    appContext = context.getApplicationContext();
    this.listener = listener;
  }

  public static MediaServiceConnection bind(
      Context context, Callback3 listener) {
    MediaServiceConnection connection = new MediaServiceConnection(context, listener);
    Intent intent =
        new Intent(connection.appContext, CarViewMediaService.class)
            .setAction("com.nghien.carviewapp.duodirect.auto.action.MEDIA_SERVICE_UI");
    try {
      connection.isBound = connection.appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    } catch (RuntimeException e) {
      // A bind attempt that throws is reported to the listener, and the connection is returned
      // unbound.
      connection.fail(e);
      return connection;
    }
    if (!connection.isBound) {
      connection.fail(new IllegalStateException("Failed to bind CarViewMediaService"));
    }
    return connection;
  }

  public CarViewMediaCallback getSession() {
    MediaServiceBinder binder = service;
    // Returns null until onServiceConnected has stored a binder, and again after unbind.
    if (binder == null) {
      return null;
    }
    CarViewMediaService mediaService = binder.service;
    mediaService.activateSession();
    return mediaService.mediaCallback;
  }

  public boolean isConnected() {
    return isBound && service != null && service.isBinderAlive();
  }

  public void unbind() {
    if (isBound) {
      // Cleared before unbinding so that a late onServiceConnected is ignored and a second unbind
      // call does nothing.
      isBound = false;
      try {
        appContext.unbindService(this);
      } catch (RuntimeException e) {
      }
    }
    service = null;
    listener = null;
  }

  public void fail(RuntimeException e) {
    // Read before unbind() because unbind() nulls the listener.
    Callback3 cb = listener;
    unbind();
    if (cb != null) {
      cb.onError(this, e);
    }
  }

  @Override
  public void onServiceConnected(ComponentName componentName, IBinder service) {
    if (!isBound) {
      return;
    }
    if (!(service instanceof MediaServiceBinder)) {
      fail(
          new IllegalStateException(
              "Invalid CarViewMediaService binder"));
      return;
    }
    this.service = (MediaServiceBinder) service;
    Callback3 cb = listener;
    if (cb != null) {
      cb.onComplete(this);
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName componentName) {
    // The binding and listener are kept, so a later onServiceConnected can restore the service.
    service = null;
    Callback3 cb = listener;
    if (cb != null) {
      cb.onError(
          this, new IllegalStateException("CarViewMediaService disconnected"));
    }
  }

  @Override
  public void onBindingDied(ComponentName componentName) {
    fail(new IllegalStateException("CarViewMediaService binding died"));
  }

  @Override
  public void onNullBinding(ComponentName componentName) {
    fail(
        new IllegalStateException("CarViewMediaService returned a null binding"));
  }
}
