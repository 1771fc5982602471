/*
 * Handles messages on the given looper for a BroadcastRegistry. Only messages whose what equals 1
 * are handled here, and they take a snapshot of the registry's pending broadcasts. Any other
 * message goes to Handler's default handling.
 */
package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

public final class MessageQueueHandler extends Handler {
    public final BroadcastRegistry queue;

    public MessageQueueHandler(BroadcastRegistry registry, Looper looper) {
        super(looper);
        this.queue = registry;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what != 1) {
            super.handleMessage(message);
            return;
        }
        BroadcastRegistry registry = this.queue;
        int size;
        ThrowableHelper[] records;
        do {
            // The snapshot and clear happen under the receivers map's lock, so code adding to the
            // pending list must hold the same lock for no entry to be lost between copy and clear.
            synchronized (((HashMap) registry.receivers)) {
                size = ((ArrayList) registry.pendingBroadcasts).size();
                if (size <= 0) {
                    return;
                }
                records = new ThrowableHelper[size];
                ((ArrayList) registry.pendingBroadcasts).toArray(records);
                ((ArrayList) registry.pendingBroadcasts).clear();
            }
        } while (size <= 0);
        ThrowableHelper first = records[0];
        throw null;
    }
}
