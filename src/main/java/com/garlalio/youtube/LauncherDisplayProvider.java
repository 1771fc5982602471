/*
 * Serves no data: query and getType return null and all writes throw, so call() is the only
 * working entry. Other code registers a BiConsumer in pendingConsumers under a key, and an adb
 * shell caller sending method "attach" with that key and a "display" binder completes the hand-off
 * once. The consumer receives an ILauncherDisplay proxy plus the same reply bundle that is
 * returned to the caller.
 */
package com.garlalio.youtube;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;

import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class LauncherDisplayProvider extends ContentProvider {
    /**
     * Keyed by the call() arg; remove() makes each entry one-shot, and the concurrent map suits
     * call() arriving on binder threads.
     */
    public static final ConcurrentHashMap pendingConsumers = new ConcurrentHashMap();

    @Override
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final String getType(Uri uri) {
        return null;
    }

    @Override // android.content.ContentProvider
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final int delete(Uri uri, String str, String[] strArr) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        throw new UnsupportedOperationException();
    }

    @Override // android.content.ContentProvider
    public final boolean onCreate() {
        return true;
    }

    @Override // android.content.ContentProvider
    public final Bundle call(String str, String str2, Bundle bundle) {
        // 2000 is the uid of the adb shell user
        if (Binder.getCallingUid() != 2000) {
            throw new SecurityException("ADB shell required");
        }
        // A wrong method, a missing key or missing extras return an empty bundle instead of
        // throwing.
        if (!"attach".equals(str) || str2 == null || bundle == null) {
            return Bundle.EMPTY;
        }
        IBinder iBinder = bundle.getBinder("display");
        if (iBinder == null) {
            return Bundle.EMPTY;
        }
        // A second attach with the same key finds nothing and returns an empty bundle.
        BiConsumer biConsumer = (BiConsumer) pendingConsumers.remove(str2);
        if (biConsumer == null) {
            return Bundle.EMPTY;
        }
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("accepted", true);
        bundle2.putInt("uid", Process.myUid());
        // Reports this app's uid and the caller's pid; the same pid is handed to the
        // PhoneStateBinder.
        bundle2.putInt("helper_pid", Binder.getCallingPid());
        bundle2.putBinder("phone_state", new PhoneStateBinder(getContext(), Binder.getCallingPid()));
        biConsumer.accept(ILauncherDisplay.Stub.asInterface(iBinder), bundle2);
        return bundle2;
    }
}
