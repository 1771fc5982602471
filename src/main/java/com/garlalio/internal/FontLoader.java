/*
 * Builds a typeface for each request key. loadFromFiles returns a cached typeface when there is
 * one. Otherwise it fetches each FontFile from its provider in order, stops at the first failure
 * with a reason code, and gives the families to TypefaceCompat.impl. createKey makes the key that
 * names the cache entry. The executor, lock and pendingRequests are shared with callers that run
 * fetches in the background.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;
import android.util.LruCache;

import androidx.collection.SimpleArrayMap;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fetches downloadable fonts from their font providers and builds typefaces from them, cached by request.
 * Failures are the font-request reasons: -1 provider not found, -2 wrong certificates, 1 font not found,
 * -3 load error.
 */
public final class FontLoader {
    /**
     * Holds at most 16 typefaces and drops the least recently used first; each entry counts as one
     * because sizeOf is not overridden.
     */
    public static final Cache cache = new Cache();
    // One background thread that ends after 10 s without work.
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 10000, TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque<>(), runnable -> new Thread(() -> {
                // Setting the priority inside the wrapper applies it on the pool thread itself,
                // before the task runs.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }, "fonts"));
    public static final Object lock = new Object();
    // Key -> callbacks waiting for the fetch of that key already running.
    public static final SimpleArrayMap<String, ArrayList<ResultCallback3>> pendingRequests = new SimpleArrayMap<>();

    public static final class Cache extends LruCache<String, Typeface> {
        Cache() {
            super(16);
        }

        public Typeface lookup(String key) {
            return get(key);
        }
    }

    /**
     * For example, one file with authority a, package p and query q at style 1 gives "a-p-q;-1".
     * Each file adds a part ending in ';', so the order of the files changes the key.
     */
    public static String createKey(int style, List<FontFile> files) {
        StringBuilder key = new StringBuilder();
        for (FontFile file : files) {
            key.append(file.providerAuthority).append('-').append(file.providerPackage).append('-').append(file.query);
            key.append(';');
        }
        return key.append('-').append(style).toString();
    }

    public static TypefaceHolder loadFromFiles(String key, Context context, List<FontFile> files, int style) {
        Typeface cached = cache.get(key);
        if (cached != null) {
            return new TypefaceHolder(cached);
        }
        // One entry array per FontFile, in request order, so index 0 is the primary family and the
        // rest are fallbacks.
        List<FontFileEntry[]> families = new ArrayList<>(files.size());
        try {
            for (FontFile file : files) {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null,
                        new FontRequest(file.providerAuthority, file.providerPackage, file.query, file.certificates));
                // Wrong certificates map to -2; every other status that is not OK maps to -3.
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    return new TypefaceHolder(result.getStatusCode() == FontsContractCompat.FontFamilyResult.STATUS_WRONG_CERTIFICATES ? -2 : -3);
                }
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                // A provider that answers OK but returns no fonts reports 1, font not found.
                if (fonts == null || fonts.length == 0) {
                    return new TypefaceHolder(1);
                }
                FontFileEntry[] entries = new FontFileEntry[fonts.length];
                for (int i = 0; i < fonts.length; i++) {
                    int code = fonts[i].getResultCode();
                    // A per-font code that is negative becomes -3; a positive code is passed
                    // through unchanged.
                    if (code != 0) {
                        return new TypefaceHolder(code < 0 ? -3 : code);
                    }
                    entries[i] = new FontFileEntry(fonts[i].getUri(), fonts[i].getWeight(), fonts[i].isItalic(), fonts[i].getTtcIndex());
                }
                families.add(entries);
            }
        } catch (PackageManager.NameNotFoundException e) {
            return new TypefaceHolder(-1);
        }
        // A single family is built directly; any other count takes the fallback builder, including
        // an empty files list, which reaches it with no families.
        Typeface typeface = families.size() == 1
                ? TypefaceCompat.impl.createFromFontFiles(context, families.get(0), style)
                : TypefaceCompat.impl.createFromFontFilesWithFallback(context, families, style);
        if (typeface == null) {
            return new TypefaceHolder(-3);
        }
        // Only successful builds are cached, so a key that failed is fetched again on the next
        // call.
        cache.put(key, typeface);
        return new TypefaceHolder(typeface);
    }
}
