/*
 * Two background jobs over the same heartbeat store, chosen by mode. Mode 0 reads the stored
 * heartbeats, applies a StoreAction update to the data store, and returns the heartbeats as
 * gzipped JSON in Base64. Any other mode records the current date against a key string built from
 * a scope string plus registered entries, and returns null. Both take the UnlockAwareFetcher lock
 * first and then the HeartbeatStorage lock, so the two jobs never interleave on the same store.
 */
package com.garlalio.internal;

import android.util.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatCallable implements Callable {
    public final int mode;
    public final UnlockAwareFetcher store;

    public HeartbeatCallable(UnlockAwareFetcher unlockAwareFetcher, int i) {
        this.mode = i;
        this.store = unlockAwareFetcher;
    }

    private final Object buildHeartbeatPayload() throws IOException, JSONException {
        synchronized (this.store) {
            // The heartbeats are read before the update below runs, so the payload holds what was
            // stored at this point.
            HeartbeatStorage heartbeatStorage = (HeartbeatStorage) this.store.lazyProvider.get();
            ArrayList heartbeats = heartbeatStorage.collectHeartbeats();
            synchronized (heartbeatStorage) {
                DataStoreHolder dataStoreHolder = heartbeatStorage.dataStore;
                StoreAction storeAction = new StoreAction(heartbeatStorage, 1);
                dataStoreHolder.getClass();
                // The update runs through runBlockingCoroutine while both locks are still held.
                SentinelHolder.runBlockingCoroutine(new DataStoreUpdate(dataStoreHolder, storeAction, null));
            }
            JSONArray jSONArray = new JSONArray();
            for (int i = 0; i < heartbeats.size(); i++) {
                HeartbeatEntry heartbeatEntry = (HeartbeatEntry) heartbeats.get(i);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("agent", heartbeatEntry.agent);
                // Each entry becomes an object with "agent" and "dates"; an empty list still gives
                // a valid payload with an empty "heartbeats" array.
                jSONObject.put("dates", new JSONArray(heartbeatEntry.dates));
                jSONArray.put(jSONObject);
            }
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("heartbeats", jSONArray);
            // The format version is written as the string "2", not as a number.
            jSONObject2.put("version", "2");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // URL-safe, unpadded, unwrapped Base64 of the gzipped JSON
            Base64OutputStream base64OutputStream = new Base64OutputStream(byteArrayOutputStream, 11);
            try {
                // The streams nest as gzip over Base64 over the byte buffer. Closing gzip writes
                // its trailer, and closing Base64 afterwards flushes its last characters; reading
                // the buffer before both closes would lose data.
                OutputStream gzipOutputStream = new GZIPOutputStream(base64OutputStream);
                try {
                    gzipOutputStream.write(jSONObject2.toString().getBytes("UTF-8"));
                } catch (Throwable th) {
                    try {
                        gzipOutputStream.close();
                    } catch (Throwable th2) {
                        // A failure during close is attached to the original error instead of
                        // hiding it.
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
                gzipOutputStream.close();
            } catch (Throwable th3) {
                try {
                    base64OutputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            base64OutputStream.close();
            // Base64 output is plain ASCII, so decoding the buffer as UTF-8 gives back the encoded
            // text unchanged.
            return byteArrayOutputStream.toString("UTF-8");
        }
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException, JSONException {
        switch (this.mode) {
            case 0:
                return buildHeartbeatPayload();
            // Any mode other than 0 records a heartbeat and returns null.
            default:
                synchronized (this.store) {
                    HeartbeatStorage heartbeatStorage = (HeartbeatStorage) this.store.lazyProvider.get();
                    // The time is read once, so the date below comes from a single moment.
                    long currentTimeMillis = System.currentTimeMillis();
                    PermissionScopes permissionScopes = (PermissionScopes) this.store.storage.get();
                    VersionRegistrar diagnosticsStore = permissionScopes.listener;
                    Set unmodifiableSet;
                    // The set is read under its own lock; the unmodifiable view still reflects
                    // later changes to the same set.
                    synchronized (diagnosticsStore.entries) {
                        unmodifiableSet = Collections.unmodifiableSet(diagnosticsStore.entries);
                    }
                    String str = permissionScopes.scopeString;
                    // With no registered entries the key is just scopeString; otherwise it is
                    // scopeString, a space, and then joinScopes of the entries, for example "scope
                    // " followed by the joined text.
                    if (!unmodifiableSet.isEmpty()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append(str);
                        sb.append(' ');
                        synchronized (diagnosticsStore.entries) {
                            unmodifiableSet = Collections.unmodifiableSet(diagnosticsStore.entries);
                        }
                        sb.append(PermissionScopes.joinScopes(unmodifiableSet));
                        str = sb.toString();
                    }
                    synchronized (heartbeatStorage) {
                        String dateString = HeartbeatStorage.formatDate(currentTimeMillis);
                        // getClass acts as a null check on the key before any storage update.
                        str.getClass();
                        NameKey nameKey = new NameKey(str);
                        DataStoreHolder dataStoreHolder = heartbeatStorage.dataStore;
                        TagSetUpdater tagSetUpdater = new TagSetUpdater(heartbeatStorage, dateString, str, nameKey);
                        dataStoreHolder.getClass();
                        // TagSetUpdater gets the date, the key and its NameKey, and is applied
                        // through the same data store update path as in mode 0.
                        SentinelHolder.runBlockingCoroutine(new DataStoreUpdate(dataStoreHolder, tagSetUpdater, null));
                    }
                }
                return null;
        }
    }
}
