/*
 * Keeps two maps of pending work and fails their entries in bulk. The default constructor wraps
 * each map in a synchronized WeakHashMap, so an entry drops once its key is no longer strongly
 * referenced elsewhere. toEnumValue and toProtoValue look values up in one map each and throw
 * GeneralSecurityException when nothing is found. failAll takes a snapshot of each map and then
 * fails the selected entries. In pendingTasks the keys are BasePendingResult objects; in
 * pendingResults they are TaskCompletionSource objects; both maps hold Boolean flags as values.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public final class ResultRegistry {
    public final Map pendingTasks;
    public final Map pendingResults;

    /**
     * Uses the given maps as passed; failAll synchronizes on them, so callers sharing a map should
     * lock on that same object.
     */
    public ResultRegistry(Map pendingTasks, Map pendingResults) {
        this.pendingTasks = pendingTasks;
        this.pendingResults = pendingResults;
    }

    public ResultRegistry() {
        this.pendingTasks = Collections.synchronizedMap(new WeakHashMap());
        this.pendingResults = Collections.synchronizedMap(new WeakHashMap());
    }

    /**
     * Only a non-null Enum counts as found; a missing key and a null value both throw.
     */
    public Enum toEnumValue(Object object) throws GeneralSecurityException {
        Enum protoEnum = (Enum) pendingResults.get(object);
        if (protoEnum != null) return protoEnum;
        throw new GeneralSecurityException("Unable to convert object enum: " + String.valueOf(object));
    }

    /**
     * Calls toString on protoEnum when building the message, so a null argument that misses the
     * lookup throws NullPointerException instead.
     */
    public Object toProtoValue(Enum protoEnum) throws GeneralSecurityException {
        Object object = pendingTasks.get(protoEnum);
        if (object != null) return object;
        throw new GeneralSecurityException("Unable to convert proto enum: " + protoEnum.toString());
    }

    /**
     * When all is false, only entries whose Boolean value is true are failed. For example, with
     * all false an entry mapped to FALSE stays pending.
     */
    public void failAll(boolean all, Status status) {
        Map tasksCopy;
        Map resultsCopy;
        // Copying while holding each map's own lock gives a stable snapshot; the copies then hold
        // strong references, so weak keys cannot vanish during the loops.
        synchronized (pendingTasks) {
            tasksCopy = new HashMap(pendingTasks);
        }
        synchronized (pendingResults) {
            resultsCopy = new HashMap(pendingResults);
        }
        // Every BasePendingResult entry is handled before any TaskCompletionSource entry.
        Iterator it = tasksCopy.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                Iterator it2 = resultsCopy.entrySet().iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        return;
                    }
                    Entry entry2 = (Entry) it2.next();
                    if (all || ((Boolean) entry2.getValue()).booleanValue()) {
                        ((TaskCompletionSource) entry2.getKey()).trySetException(new ApiException(status));
                    }
                }
            } else {
                Entry entry = (Entry) it.next();
                // Each BasePendingResult is handed the status through forceFailureUnlessReady.
                if (all || ((Boolean) entry.getValue()).booleanValue()) {
                    ((BasePendingResult) entry.getKey()).forceFailureUnlessReady(status);
                }
            }
        }
    }
}
