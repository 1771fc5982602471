package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;

/**
 * Stored browser data: the web bookmarks ("bookmarks" of the browser preferences, a JSON array of
 * url/title objects kept in saving order) and the phone's playback hand-off ("phone_sync_*").
 */
public final class BookmarkStore {
    private BookmarkStore() {
    }

    /** True when the text holds nothing but white space from index start on. */
    public static boolean isBlankFrom(int start, String text) {
        for (int i = start; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** True when the elements are a sorted set ordered by this comparator (null meaning natural order). */
    public static boolean hasSameComparator(Comparator comparator, Iterable elements) {
        if (!(elements instanceof SortedSet)) {
            return false;
        }
        Comparator other = ((SortedSet) elements).comparator();
        return comparator.equals(other == null ? Comparator.naturalOrder() : other);
    }

    /** joinAll: suspends until each of the jobs (CoroutineJob) is complete, in order; SuspendContinuation3 is its frame. */
    public static Object runSuspended(Object[] jobs, Continuation2 continuation) {
        SuspendContinuation3 frame;
        if (continuation instanceof SuspendContinuation3 && (((SuspendContinuation3) continuation).savedCount & Integer.MIN_VALUE) != 0) {
            frame = (SuspendContinuation3) continuation;
            frame.savedCount -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendContinuation3(continuation);
        }
        ObjectEquality.throwOnFailure(frame.result);
        int index = 0;
        if (frame.savedCount != 0) {
            jobs = frame.savedLocals;
            index = frame.savedIndex + 1;
        }
        for (; index < jobs.length; index++) {
            frame.savedLocals = jobs;
            frame.savedIndex = index;
            frame.savedLength = jobs.length;
            frame.savedCount = 1;
            if (((CoroutineJob) jobs[index]).join(frame) == CoroutineSuspendMarker.COROUTINE_SUSPENDED) {
                return CoroutineSuspendMarker.COROUTINE_SUSPENDED;
            }
        }
        return UnitResult.INSTANCE;
    }

    public static boolean canBookmark(String url) {
        return url != null && (url.startsWith("https://") || url.startsWith("http://"));
    }

    /** url -> title, oldest first. Unreadable data counts as no bookmarks. */
    public static LinkedHashMap<String, String> loadBookmarks(Context context) {
        LinkedHashMap<String, String> bookmarks = new LinkedHashMap<>();
        String json = browserPrefs(context).getString("bookmarks", "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                bookmarks.put(item.getString("url"), item.optString("title", item.getString("url")));
            }
        } catch (JSONException e) {
            bookmarks.clear();
        }
        return bookmarks;
    }

    /** Adds or retitles a bookmark; a blank title falls back to the URL. */
    public static void save(Context context, String title, String url) {
        if (!canBookmark(url)) return;
        LinkedHashMap<String, String> bookmarks = loadBookmarks(context);
        bookmarks.put(url, title == null || title.trim().isEmpty() ? url : title.trim());
        write(context, bookmarks);
    }

    public static void remove(Context context, String url) {
        LinkedHashMap<String, String> bookmarks = loadBookmarks(context);
        if (bookmarks.remove(url) != null) write(context, bookmarks);
    }

    public static void clear(Context context) {
        write(context, new LinkedHashMap<>());
    }

    // The file of BrowserHelper.getBrowserPreferences, opened here so that this bag does not
    // depend on BrowserHelper.
    private static SharedPreferences browserPrefs(Context context) {
        return context.getSharedPreferences("carview_web_browser", Context.MODE_PRIVATE);
    }

    private static void write(Context context, LinkedHashMap<String, String> bookmarks) {
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, String> e : bookmarks.entrySet()) {
                array.put(new JSONObject().put("url", e.getKey()).put("title", e.getValue()));
            }
        } catch (JSONException e) {
            return;
        }
        browserPrefs(context).edit().putString("bookmarks", array.toString()).apply();
    }

    /**
     * The phone's last hand-off (active = it was playing, token = URL, startTime = generation,
     * endTime = position), or null when there is none newer than the one already applied.
     */
    public static ExpiringToken readSyncState(SharedPreferences prefs) {
        long generation = prefs.getLong("phone_sync_generation", 0L);
        String url = prefs.getString("phone_sync_url", null);
        if (generation <= prefs.getLong("phone_sync_applied", 0L) || url == null || url.isEmpty()) return null;
        return new ExpiringToken(prefs.getBoolean("phone_sync_playing", false), url, generation,
                Math.max(0L, prefs.getLong("phone_sync_position", 0L)));
    }

    /** Marks a hand-off generation as applied, so readSyncState stops returning it. */
    public static void writeSyncGeneration(SharedPreferences prefs, long generation) {
        prefs.edit().putLong("phone_sync_applied", generation).apply();
    }

    /** The Waze deep link that searches for query, or starts navigating to it when navigate is set. */
    public static String buildWazeUri(String query, boolean navigate) {
        return "https://waze.com/ul?q=" + android.net.Uri.encode(query.trim()) + (navigate ? "&navigate=yes" : "");
    }

    /** Shell command that enables or disables Android Auto for one Android user. */
    public static String forUser(int userId, boolean enable) {
        return (enable ? "pm enable --user " : "pm disable-user --user ") + userId + " com.google.android.projection.gearhead";
    }

    /**
     * Starts the display helper from this APK as the shell user (see DisplayLauncher.main), in the
     * background, so the shell call returns while the helper connects back to port.
     */
    public static String buildLaunchCommand(int port, String sourceDir, String token) {
        return "(CLASSPATH=" + sourceDir + " nohup app_process /system/bin com.garlalio.youtube.LauncherPowerServer "
                + port + " " + token + " >/dev/null 2>&1 &)";
    }

    /** The ADB shell runs only the commands this app builds itself. */
    public static boolean isAllowed(String command) {
        return command.equals("id -u")
                || command.matches("settings --user \\d+ get secure bluetooth_address")
                || command.matches("pm grant [A-Za-z0-9_.]+ android\\.permission\\.WRITE_SECURE_SETTINGS")
                || command.matches("pm (enable|disable-user) --user \\d+ com\\.google\\.android\\.projection\\.gearhead")
                || command.matches("\\(CLASSPATH=/[^ ;&|`$()]+\\.apk nohup app_process /system/bin com\\.garlalio\\.youtube\\.LauncherPowerServer"
                + " \\d{1,5} [a-f0-9]{64} >/dev/null 2>&1 &\\)");
    }
}
