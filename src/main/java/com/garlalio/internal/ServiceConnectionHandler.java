/*
 * A single ServiceConnection serves two targets, chosen by classId. For a nonzero id the target is
 * a remote service manager: each callback is logged and a task carrying the binder, or null on
 * disconnect, is posted to the manager's handler. For id 0 the target is the media panel. A
 * connection is used only while the panel is started, and a disconnect clears its service and
 * refreshes its UI.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.garlalio.youtube.OfflineMediaService;

public final class ServiceConnectionHandler implements ServiceConnection {
    public final int classId;
    public final Object target;

    public ServiceConnectionHandler(Object target, int classId) {
        this.classId = classId;
        this.target = target;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast depends on classId. A target of the wrong type fails here with
        // ClassCastException.
        if (this.classId != 0) {
            RemoteServiceManager manager = (RemoteServiceManager) this.target;
            manager.logger.debug("ServiceConnectionImpl.onServiceConnected(%s)", name);
            ServiceConnectedTask task = new ServiceConnectedTask(this, service);
            // The work is deferred onto the manager's handler instead of running inside the
            // connection callback.
            manager.getHandler().post(task);
            return;
        }
        CarViewMediaPanel panel = (CarViewMediaPanel) this.target;
        // If the panel has not started, the connection is ignored and the panel's service stays
        // unset.
        if (panel.started) {
            // The binder must be the local OfflineMediaBinder, which exposes the service object
            // directly.
            panel.service = ((OfflineMediaBinder) service).service;
            panel.attachSurface();
            OfflineMediaService mediaService = panel.service;
            MediaPanelTask listener = panel.serviceListener;
            mediaService.listeners.add(listener);
            // Running the listener once right away makes the panel reflect the service's current
            // state without waiting for a change.
            listener.run();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        if (this.classId != 0) {
            RemoteServiceManager manager = (RemoteServiceManager) this.target;
            manager.logger.debug("ServiceConnectionImpl.onServiceDisconnected(%s)", name);
            // A null binder tells the task that the service is gone.
            ServiceConnectedTask task = new ServiceConnectedTask(this, null);
            manager.getHandler().post(task);
            return;
        }
        CarViewMediaPanel panel = (CarViewMediaPanel) this.target;
        panel.service = null;
        panel.refreshUi();
    }
}
