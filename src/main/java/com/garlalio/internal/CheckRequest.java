/*
 * Decides whether to migrate a SharedPreferences file, and afterwards removes the keys it
 * migrated. resume is written as a suspendable state machine: a SuspendWrapper frame records the
 * state, so when shouldRunMigration suspends, a later call with that frame continues using its
 * result. The preferences handle is opened lazily and cached.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Migration of a SharedPreferences file into a data store of the same name. keysToMigrate ==
 * RegisteredSet.registry (the all-keys set) migrates every key.
 */
public final class CheckRequest {
    public final Context context;
    public final String name;
    /** Null when every key migrates. */
    public final Set keySet;
    public final RequestParams shouldRunMigration;
    public final RetryPolicy migrate;
    private SharedPreferences prefs;

    public CheckRequest(Context context, String name, Set keysToMigrate, RequestParams shouldRunMigration, RetryPolicy migrate) {
        this.context = context;
        this.name = name;
        // This is an identity check against the all-keys set. Any other set is copied in order, so
        // the caller's later changes do not reach it.
        this.keySet = keysToMigrate == RegisteredSet.registry ? null : new LinkedHashSet(keysToMigrate);
        this.shouldRunMigration = shouldRunMigration;
        this.migrate = migrate;
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /** Whether to migrate: shouldRunMigration agrees and the file holds a key to migrate. */
    public Object resume(Object currentData, Continuation2 continuation) {
        SuspendWrapper frame;
        // A frame with its sign bit set is a re-entry, and removing the bit restores the state
        // number. Otherwise a new frame wraps the caller's continuation.
        if (continuation instanceof SuspendWrapper && (((SuspendWrapper) continuation).stateBits & Integer.MIN_VALUE) != 0) {
            frame = (SuspendWrapper) continuation;
            frame.stateBits -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendWrapper(this, continuation);
        }
        Object result = frame.resultValue;
        if (frame.stateBits == 0) {
            frame.savedSource = this;
            // State 1 is stored before the call, so a resumed call takes the else branch and reads
            // resultValue.
            frame.stateBits = 1;
            result = shouldRunMigration.invoke(currentData, frame);
            if (result == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
                return result;
            }
        } else {
            ObjectEquality.throwOnFailure(result);
        }
        if (!(Boolean) result) {
            return Boolean.FALSE;
        }
        SharedPreferences file = frame.savedSource.prefs();
        if (keySet == null) {
            // In all-keys mode, migration runs when the file holds any entry at all.
            return !file.getAll().isEmpty();
        }
        for (Object key : keySet) {
            if (file.contains((String) key)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    /** After the migrated data is stored: removes the migrated keys from the file, and the file once it is empty. */
    public void cleanUp() throws IOException {
        SharedPreferences.Editor editor = prefs().edit();
        if (keySet == null) {
            editor.clear();
        } else {
            for (Object key : keySet) {
                editor.remove((String) key);
            }
        }
        // commit returns false on failure. The IOException then leaves keySet untouched, so
        // cleanUp can be run again.
        if (!editor.commit()) {
            throw new IOException("Unable to delete migrated keys from SharedPreferences: " + name);
        }
        // The file is deleted only when nothing is left, so keys outside keySet keep it.
        if (prefs().getAll().isEmpty()) {
            context.deleteSharedPreferences(name);
        }
        // Once keySet is cleared, a later resume on this instance finds no listed key and returns
        // false.
        if (keySet != null) {
            keySet.clear();
        }
    }
}
