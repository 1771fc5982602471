/*
 * Runs on the callback looper and handles one connection message at a time for an ApiClientBase.
 * It first compares msg.arg1 with the client's v counter to drop messages that are out of date,
 * then branches on msg.what. Some message types report a ConnectionResult through client.i, one
 * signals a suspension, and the rest finish or drop a ConnectionCallbackBase task. Every path that
 * drops or finishes a task clears its pendingResult under the task's lock and removes the task
 * from its owner's k list under that list's lock.
 */
package com.garlalio.internal;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;

public final class ClientMessageHandler extends ClientHandlerBase {
    public final ApiClientBase client;

    public ClientMessageHandler(ApiClientBase client, Looper callbackLooper) {
        super(callbackLooper, 2);
        this.client = client;
    }

    @Override
    public void handleMessage(Message msg) {
        ConnectionCallbackBase task;
        ApiClientBase owner;
        ApiClientBase client = this.client;
        // An arg1 that differs from v.get() marks a message as out of date. Task-carrying types 1,
        // 2 and 7 are still cleaned up; any other type is ignored.
        if (client.v.get() != msg.arg1) {
            if (msg.what != 2 && msg.what != 1 && msg.what != 7) {
                return;
            }
            task = (ConnectionCallbackBase) msg.obj;
            if (task == null) {
                return;
            }
            synchronized (task) {
                task.pendingResult = null;
            }
            owner = task.owner;
            synchronized (owner.k) {
                owner.k.remove(task);
            }
            return;
        }
        // While client.e() is false, types 1, 4, 5 and 7 only clean up the task in msg.obj, and
        // nothing is reported.
        if ((msg.what == 1 || msg.what == 7 || msg.what == 4 || msg.what == 5) && !client.e()) {
            task = (ConnectionCallbackBase) msg.obj;
            if (task == null) {
                return;
            }
            synchronized (task) {
                task.pendingResult = null;
            }
            owner = task.owner;
            synchronized (owner.k) {
                owner.k.remove(task);
            }
            return;
        }
        int type = msg.what;
        ConnectionResult connectionResult = null;
        // Type 4 saves a result built from arg2 in client.s and then reports it.
        if (type == 4) {
            client.s = new ConnectionResult(msg.arg2, null, null);
            boolean classFound = false;
            if (!client.t && !TextUtils.isEmpty(client.q()) && !TextUtils.isEmpty(null)) {
                try {
                    Class.forName(client.q());
                    classFound = true;
                } catch (ClassNotFoundException ignored) {
                }
                if (classFound && !client.t) {
                    client.v(3, null);
                    return;
                }
            }
            // If client.s is null, a new result with code 8 is reported in its place.
            if (client.s != null) {
                connectionResult = client.s;
            } else {
                connectionResult = new ConnectionResult(8, null, null);
            }
            client.i.onReportServiceBinding(connectionResult);
            System.currentTimeMillis();
        } else if (msg.what == 5) {
            if (client.s != null) {
                connectionResult = client.s;
            } else {
                connectionResult = new ConnectionResult(8, null, null);
            }
            client.i.onReportServiceBinding(connectionResult);
            System.currentTimeMillis();
        } else if (msg.what == 3) {
            Object obj = msg.obj;
            PendingIntent resolution = obj instanceof PendingIntent ? (PendingIntent) obj : null;
            ConnectionResult toReport = new ConnectionResult(msg.arg2, resolution, null);
            client.i.onReportServiceBinding(toReport);
            System.currentTimeMillis();
        } else if (type == 6) {
            client.v(5, null);
            if (client.n != null) {
                ConnectionCallbacks callbacks = (ConnectionCallbacks) client.n.target;
                callbacks.onConnectionSuspended(msg.arg2);
            }
            System.currentTimeMillis();
            client.u(5, 1, null);
        } else if (msg.what != 2 || client.isConnected()) {
            // Any other message type is dropped here.
            if (msg.what != 2 && msg.what != 1 && msg.what != 7) {
                new StringBuilder(String.valueOf(msg.what).length() + 34);
                new Exception();
                return;
            }
            ConnectionCallbackBase pendingTask = (ConnectionCallbackBase) msg.obj;
            Boolean result = null;
            synchronized (pendingTask) {
                result = pendingTask.pendingResult;
                if (pendingTask.finished) {
                    String taskName = pendingTask.toString();
                    new StringBuilder(taskName.length() + 47);
                }
            }
            // A failure is set only when the task still holds a pendingResult. Code 0 fails only a
            // task that isn't recoverable, with code 8. Any other code always calls v(1, null) and
            // fails with that code, adding the "pendingIntent" extra when extras exist.
            if (result != null) {
                ApiClientBase pendingClient = pendingTask.ownerClient;
                int statusCode = pendingTask.errorCode;
                if (statusCode == 0) {
                    if (!pendingTask.isRecoverable()) {
                        pendingClient.v(1, null);
                        pendingTask.setFailure(new ConnectionResult(8, null, null));
                    }
                } else {
                    PendingIntent pendingIntent = null;
                    pendingClient.v(1, null);
                    Bundle bd = pendingTask.extras;
                    if (bd != null) {
                        pendingIntent = (PendingIntent) bd.getParcelable("pendingIntent");
                    }
                    pendingTask.setFailure(new ConnectionResult(statusCode, pendingIntent, null));
                }
            }
            // Whether or not a failure was set, the task is marked finished, its pending result is
            // cleared and it leaves the owner's list.
            synchronized (pendingTask) {
                pendingTask.finished = true;
            }
            synchronized (pendingTask) {
                pendingTask.pendingResult = null;
            }
            owner = pendingTask.owner;
            synchronized (owner.k) {
                owner.k.remove(pendingTask);
            }
        } else {
            task = (ConnectionCallbackBase) msg.obj;
            if (task == null) {
                return;
            }
            synchronized (task) {
                task.pendingResult = null;
            }
            owner = task.owner;
            synchronized (owner.k) {
                owner.k.remove(task);
            }
        }
    }
}
