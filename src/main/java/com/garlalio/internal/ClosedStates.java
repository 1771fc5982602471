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

    /** Context of the ADB self-connection's event log; recordEvent(int) records nothing before it is set. */
    public static volatile Context appContext;

    public static void ensureInitialized(Context context) {
        if (appContext == null) appContext = context.getApplicationContext();
    }

    /** Power-helper connection stage last reached (5 helper launched ... 9 stopping). */
    public static volatile int currentStage;

    /** Logs a power-helper stage (10: the connection failed) as a connection event. */
    public static void notifyStage(int stage) {
        recordEvent(stage);
    }

    public static void recordEvent(int code) {
        Context context = appContext;
        if (context != null) recordEvent(context, code, "");
    }

    /** Keeps the newest 50 connection events as "epochMillis code detail" lines. */
    public static synchronized void recordEvent(Context context, int code, String detail) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE);
        String[] lines = (prefs.getString("events", "") + System.currentTimeMillis() + " " + code
                + (detail.isEmpty() ? "" : " " + detail) + "\n").split("\n");
        int from = Math.max(0, lines.length - 50);
        prefs.edit().putString("events", String.join("\n", java.util.Arrays.copyOfRange(lines, from, lines.length)) + "\n").apply();
    }
}
