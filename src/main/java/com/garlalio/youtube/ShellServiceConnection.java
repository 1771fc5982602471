/*
 * Passes the Shizuku user-service connection on to a ShellServiceClient. On connect it stores the
 * ILauncherShell proxy and opens readyLatch; on disconnect it clears the proxy and opens the latch
 * too, so waiters wake in both cases.
 */
package com.garlalio.youtube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.garlalio.internal.ShellServiceClient;

import rikka.shizuku.Shizuku;

public final class ShellServiceConnection implements ServiceConnection {
    public final ShellServiceClient controller;

    public ShellServiceConnection(ShellServiceClient controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If the client closed before the connection arrived, the binder is not kept. Shizuku is
        // asked to remove the user service, and any failure is ignored.
        if (controller.closed) {
            controller.shell = null;
            try {
                final Shizuku.UserServiceArgs config = controller.bindConfig;
                Shizuku.unbindUserService(config, null, true);
                return;
            } catch (RuntimeException ignored) {
                return;
            }
        }
        // connecting is cleared and the shell stored before the latch opens, so a woken waiter
        // sees both.
        controller.connecting = false;
        controller.shell = ILauncherShell.Stub.asInterface(service);
        controller.readyLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A null shell after the latch opens tells waiters the service is gone.
        controller.shell = null;
        controller.connecting = false;
        controller.readyLatch.countDown();
    }
}
