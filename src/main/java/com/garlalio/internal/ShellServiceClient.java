package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.garlalio.youtube.ILauncherShell;
import com.garlalio.youtube.LauncherShellService;
import com.garlalio.youtube.ShellServiceConnection;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rikka.shizuku.Shizuku;

/**
 * Shell commands through LauncherShellService, run by Shizuku as a user service. Binding happens on
 * the main thread (ActionTask 22); run() waits for it on the caller's thread.
 */
public final class ShellServiceClient {
    /** The one background thread of the pane tasks (launches, touches, surface releases). */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Shizuku.UserServiceArgs bindConfig;
    public final ShellServiceConnection connection = new ShellServiceConnection(this);
    public volatile ILauncherShell shell;
    public volatile boolean connecting;
    public volatile boolean closed;
    public volatile CountDownLatch readyLatch = new CountDownLatch(1);

    public ShellServiceClient(Context context) {
        bindConfig = new Shizuku.UserServiceArgs(new ComponentName(context, LauncherShellService.class))
                .processNameSuffix("shell").daemon(false).version(1);
    }

    /** Main thread only. A failed bind releases the waiters at once. */
    public void bindService() {
        connecting = true;
        try {
            Shizuku.bindUserService(bindConfig, connection);
        } catch (RuntimeException e) {
            connecting = false;
            readyLatch.countDown();
        }
    }

    /** Binds when needed, then runs command; never on the main thread. */
    public String run(String command, int timeoutMs) throws RemoteException, InterruptedException {
        CountDownLatch checked = new CountDownLatch(1);
        mainHandler.post(new ActionTask(22, this, checked));
        checked.await();
        readyLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
        ILauncherShell current = shell;
        if (current == null) throw new RemoteException("Shell service unavailable");
        return current.run(command, timeoutMs);
    }

    public void close() {
        closed = true;
        shell = null;
        try {
            Shizuku.unbindUserService(bindConfig, connection, true);
        } catch (RuntimeException ignored) {
            // Shizuku is gone; nothing left to unbind.
        }
        readyLatch.countDown();
    }
}
