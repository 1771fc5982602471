package com.garlalio.internal;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The heartbeats of one persistence key, kept in the preferences data store FirebaseHeartBeat+key:
 * one string set of UTC dates per user agent, the count of stored dates (fire-count, at most 30),
 * the last date stored (last-used-date) and the time of the last collection (fire-global).
 */
public final class HeartbeatStorage {
    public static final NameKey COUNTER_KEY = new NameKey("fire-count");
    public static final NameKey LAST_TAG_KEY = new NameKey("last-used-date");
    public static final NameKey GLOBAL_KEY = new NameKey("fire-global");
    public final DataStoreHolder dataStore;

    public HeartbeatStorage(Context context, String persistenceKey) {
        this.dataStore = new DataStoreHolder(context, "FirebaseHeartBeat" + persistenceKey);
    }

    /** The UTC date of millis, yyyy-MM-dd. */
    public static String formatDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The user agent whose date set holds date, or null. */
    public static NameKey findKeyForTag(Transaction transaction, String date) {
        for (Object o : transaction.getData().entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (entry.getValue() instanceof Set && ((Set) entry.getValue()).contains(date)) {
                return (NameKey) entry.getKey();
            }
        }
        return null;
    }

    /** Every user agent's dates before today (one entry per agent), recording this collection. */
    public synchronized ArrayList collectHeartbeats() {
        StoreAction collect = new StoreAction(this, 0);
        SentinelHolder.runBlockingCoroutine(new DataStoreUpdate(dataStore, collect, null));
        return collect.collected;
    }
}
