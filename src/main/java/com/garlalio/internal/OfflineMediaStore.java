/*
 * Keeps a list of offline audio and video items as a JSON array string under key items in the
 * private shared preferences file offline_media. loadItems parses that string and keeps at most
 * 500 entries that have content URIs and audio or video MIME types. addItems and removeItem each
 * read the list, change it and write it back through saveItems. Both are synchronized on the
 * class, so their read-modify-write cycles do not interleave, while findItem only reads.
 */
package com.garlalio.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.garlalio.youtube.OfflineMediaService;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OfflineMediaStore {
    /**
     * Applied both when loading and when adding; with 499 items stored and three new valid items,
     * only one is added.
     */
    private static final int MAX_ITEMS = 500;
    /**
     * Single background thread, so tasks given to it run one at a time in submission order.
     */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();

    public static synchronized int addItems(Context context, ArrayList<MediaItem> arrayList) {
        // Returns how many candidates were stored; merging into the loaded list means a URI that
        // is already saved is skipped as a duplicate.
        ArrayList<MediaItem> loadItems = loadItems(context);
        int incoming = arrayList.size();
        int added = 0;
        for (int index = 0; index < incoming; ++index) {
            MediaItem candidate = arrayList.get(index);
            // Checked before each candidate, so the loop stops once the list holds 500 and the
            // remaining incoming items are not saved.
            if (loadItems.size() >= MAX_ITEMS) {
                break;
            }
            // Keeps only content URIs that are audio or video. Because loadItems grows, a URI
            // repeated within the incoming list is added once.
            if (ContentResolver.SCHEME_CONTENT.equals(candidate.uri.getScheme())) {
                if (candidate.mime.startsWith("audio/") || candidate.isVideo()) {
                    boolean duplicate = false;
                    for (MediaItem existing : loadItems) {
                        if (existing.uri.equals(candidate.uri)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        loadItems.add(candidate);
                        ++added;
                    }
                }
            }
        }
        // Saved even when nothing was added, which rewrites the same list.
        saveItems(context, loadItems);
        return added;
    }

    public static MediaItem findItem(OfflineMediaService service, String key) {
        // Matches on the URI's string form; a null key returns null without reading preferences.
        if (key == null) {
            return null;
        }
        for (MediaItem entry : loadItems(service)) {
            if (entry.uri.toString().equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public static ArrayList<MediaItem> loadItems(Context context) {
        ArrayList<MediaItem> out = new ArrayList<>();
        // Any JSON error, such as a missing field, stops parsing and returns the items read up to
        // that point.
        try {
            JSONArray array = new JSONArray(
                context.getSharedPreferences("offline_media", Context.MODE_PRIVATE).getString("items", "[]")
            );
            // The cap applies before filtering, so invalid entries among the first 500 can leave
            // fewer than 500 items loaded.
            int limit = Math.min(array.length(), MAX_ITEMS);
            for (int i = 0; i < limit; ++i) {
                JSONObject obj = array.getJSONObject(i);
                Uri uri = Uri.parse(obj.getString("uri"));
                String mime = obj.getString("mime");
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                    && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    out.add(new MediaItem(uri, obj.getString("title"), mime));
                }
            }
        } catch (JSONException ignored) {
        }
        return out;
    }

    public static synchronized void removeItem(Context context, Uri uri) {
        ArrayList<MediaItem> list = loadItems(context);
        list.removeIf(new FilterPredicate(uri, 3));
        saveItems(context, list);
        try {
            // Flag 1 is the read-URI grant; a SecurityException, for example when no such grant is
            // held, is ignored after the list is already saved.
            context.getContentResolver().releasePersistableUriPermission(uri, 1);
        } catch (SecurityException ignored) {
        }
    }

    public static void saveItems(Context context, ArrayList<MediaItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (MediaItem item : items) {
                array.put(new JSONObject()
                    .put("uri", item.uri.toString())
                    .put("title", item.title)
                    .put("mime", item.mime));
            }
        } catch (JSONException e) {
            // Turns the JSON error into an unchecked exception; nothing is written in that case.
            throw new IllegalStateException(e);
        }
        // apply() replaces the whole stored array in memory and writes it to disk asynchronously.
        context.getSharedPreferences("offline_media", Context.MODE_PRIVATE).edit().putString("items", array.toString()).apply();
    }
}
