package com.garlalio.internal;

import android.os.IBinder;

/** Hands a connection change of ServiceConnectionHandler to its RemoteServiceManager, on the manager's handler. */
public final class ServiceConnectedTask implements Runnable {
    public final ServiceConnectionHandler connection;
    public final IBinder service;

    public ServiceConnectedTask(ServiceConnectionHandler connection, IBinder service) {
        this.connection = connection;
        this.service = service;
    }

    @Override
    public void run() {
        ((RemoteServiceManager) connection.target).onBinder(service);
    }
}
