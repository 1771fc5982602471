package com.garlalio.internal;

import android.content.Context;
import android.provider.Settings;

public abstract class ClosedStates {
    /** Held by an intercepted continuation while a cancellable continuation claims it for reuse. */
    public static final OutputPrefixType CLAIMED = new OutputPrefixType("REUSABLE_CLAIMED");

    /** A global system setting as an int; 0 when it was never set. */
    public static int getGlobalSetting(Context context, String name) {
        return Settings.Global.getInt(context.getContentResolver(), name, 0);
    }

    /** The preference stored under key in transaction, or defaultValue when there is none. */
    public static Object getOrDefault(Transaction transaction, NameKey key, Object defaultValue) {
        Object value = transaction.map.get(key);
        return value != null ? value : defaultValue;
    }
}
