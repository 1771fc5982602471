package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

/**
 * Box mode, and the media-control journal: the newest 60 lines ("epochMillis EVENT") about
 * next-track requests, kept in "media_control_journal" for the diagnostics dump. Writers hold the
 * class lock, as the session-start reset in SentinelHolder does.
 */
public final class BoxModeHelper {
    /** Event names by code: next-key reports 1-5, track requests 6-8 and 10-11, the phone's next 9. */
    public static final String[] EVENTS = {"", "MEDIA_SKIP_NEXT", "MEDIA_SKIP_NEXT_DOWN", "MEDIA_SKIP_NEXT_UP",
            "MEDIA_SKIP_NEXT_DESTROYED", "MEDIA_SKIP_NEXT_INACTIVE", "NEXT_NO_PLAYER", "NEXT_BUSY", "NEXT_REQUESTED",
            "NEXT_PHONE", "NEXT_DONE", "NEXT_TIMEOUT"};

    /** Served by ObjectChecks.getService(DefaultService.class). */
    public static final DefaultService defaultService = new DefaultService();

    private BoxModeHelper() {
    }

    /** The app runs on an Android box wired to a head unit, which reports the car UI mode. */
    public static boolean isBoxModeEnabled(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_CAR;
    }

    public static void recordEvent(Context context, int code) {
        if (code <= 0 || code >= EVENTS.length) {
            return;
        }
        synchronized (BoxModeHelper.class) {
            SharedPreferences prefs = context.getSharedPreferences("media_control_journal", Context.MODE_PRIVATE);
            String[] lines = (prefs.getString("events", "") + System.currentTimeMillis() + " " + EVENTS[code] + "\n").split("\n");
            int from = Math.max(0, lines.length - 60);
            prefs.edit().putString("events", String.join("\n", java.util.Arrays.copyOfRange(lines, from, lines.length)) + "\n").apply();
        }
    }

    public static void reportNextKey(Context context, int code) {
        recordEvent(context, code);
    }

    public static void sendCommand(Context context, int code) {
        recordEvent(context, code);
    }

    public static String readJournal(Context context) {
        synchronized (BoxModeHelper.class) {
            return context.getSharedPreferences("media_control_journal", Context.MODE_PRIVATE).getString("events", "");
        }
    }
}
