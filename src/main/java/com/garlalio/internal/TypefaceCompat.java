/*
 * Resolves a Typeface for a font resource, reports it to a FontCallback on the main thread and
 * keeps results in a 16-entry LRU cache. A single-font spec first tries a named system font, then
 * loads from font files, either blocking with one file only and an optional timeout, or
 * asynchronously, where concurrent requests for one key share a single fetch through
 * FontLoader.pendingRequests. Other specs go to the provider picked at class load by SDK level.
 * Only non-null results reached within the call are cached under the key from createCacheKey.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class TypefaceCompat {
    /**
     * Filled only at the end of loadTypeface, keyed by createCacheKey.
     */
    public static final android.util.LruCache<String, Typeface> typefaceCache;
    public static AddressFormatter impl;

    /**
     * cacheKey holds the Typeface being returned, not a key; it stays null on each failure and on
     * every asynchronous path, where the typeface arrives later through the callback.
     */
    public static Typeface loadTypeface(Context context, FontFamilyEntry spec, Resources res, int id, String name, int varType, int varAxisLength, FontCallback fontCallback) {
        Typeface cacheKey;
        if (spec instanceof FontSpecSingle) {
            FontSpecSingle fontSpecSingle = (FontSpecSingle) spec;
            String systemFontFamilyName = fontSpecSingle.familyName;
            Typeface fontFaceFromSystem = null;
            if (systemFontFamilyName != null && !systemFontFamilyName.isEmpty()) {
                // Typeface.create falls back to the default typeface for an unknown family name,
                // so a result equal to DEFAULT is treated as no system font.
                fontFaceFromSystem = Typeface.create(systemFontFamilyName, 0);
                Typeface defaultTypeface = Typeface.create(Typeface.DEFAULT, 0);
                if (fontFaceFromSystem != null && fontFaceFromSystem.equals(defaultTypeface)) {
                    fontFaceFromSystem = null;
                }
            }
            if (fontFaceFromSystem != null) {
                // The callback still goes through a main-thread post even though the typeface is
                // returned at once.
                new Handler(Looper.getMainLooper()).post(new ActionTask(28, fontCallback, fontFaceFromSystem));
                // A system font is returned directly without being cached
                return fontFaceFromSystem;
            } else {
                // fetchMode 0 makes the caller wait for the font; any other value loads
                // asynchronously.
                boolean isBlocking = fontSpecSingle.fetchMode == 0;
                int timeout = fontSpecSingle.timeoutMs;
                Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                CallbackHolder callbackHolder = new CallbackHolder(12);
                callbackHolder.value = fontCallback;

                FontFile primaryFont = fontSpecSingle.primaryFile;
                List<FontFile> fontFiles;
                if (fontSpecSingle.fallbackFile != null) {
                    ArrayList<FontFile> files = new ArrayList<FontFile>(2);
                    // requireNonNull makes a missing primary file fail with NullPointerException
                    // before any loading.
                    files.add(Objects.requireNonNull(primaryFont));
                    files.add(Objects.requireNonNull(fontSpecSingle.fallbackFile));
                    fontFiles = Collections.unmodifiableList(files);
                } else {
                    ArrayList<FontFile> files = new ArrayList<FontFile>(1);
                    files.add(Objects.requireNonNull(primaryFont));
                    fontFiles = Collections.unmodifiableList(files);
                }

                // Every delivery through dispatcher runs on the main looper via this executor.
                HandlerExecutor handlerExecutor = new HandlerExecutor(mainThreadHandler, 0);
                Dispatcher dispatcher = new Dispatcher(2, callbackHolder, handlerExecutor);

                if (isBlocking) {
                    // Blocking mode with a fallback file returns null without loading anything and
                    // without calling fontCallback.
                    if (fontFiles.size() > 1) {
                        ErrorReporter.warn("Fallbacks with blocking fetches are not supported for performance reasons");
                        cacheKey = null;
                    } else {
                        FontFile fontFile = fontFiles.get(0);
                        // FontLoader.cache is checked with a key built from varAxisLength and the
                        // single file before any loading starts.
                        String key = FontLoader.createKey(varAxisLength, Collections.unmodifiableList(new ArrayList<FontFile>(Collections.singletonList(fontFile))));
                        Typeface cachedTypeface = FontLoader.cache.lookup(key);

                        if (cachedTypeface == null) {
                            // A timeout of -1 loads on the calling thread with no time limit.
                            if (timeout == -1) {
                                TypefaceHolder typefaceHolder = FontLoader.loadFromFiles(key, context, Collections.unmodifiableList(new ArrayList<FontFile>(Collections.singletonList(fontFile))), varAxisLength);
                                dispatcher.deliver(typefaceHolder);
                                cacheKey = typefaceHolder.typeface;
                            } else {
                                FontFetchTask fontFetchTask = new FontFetchTask(key, context, fontFile, varAxisLength, 0);
                                try {
                                    // Otherwise the load runs on FontLoader.executor while this
                                    // thread waits at most timeout milliseconds, for example 500
                                    // ms.
                                    Future future = FontLoader.executor.submit(fontFetchTask);
                                    TypefaceHolder typefaceHolder;
                                    try {
                                        typefaceHolder = (TypefaceHolder) future.get(timeout, TimeUnit.MILLISECONDS);
                                    } catch (ExecutionException e) {
                                        // A failure inside the task leaves this method as an
                                        // unchecked RuntimeException rather than through onFailed.
                                        throw new RuntimeException(e);
                                    } catch (InterruptedException ex) {
                                        throw ex;
                                    } catch (TimeoutException e2) {
                                        // A timeout is turned into InterruptedException so it
                                        // shares the failure path below with a real interrupt; the
                                        // future is not cancelled here, so the fetch keeps
                                        // running.
                                        throw new InterruptedException("timeout");
                                    }
                                    dispatcher.deliver(typefaceHolder);
                                    cacheKey = typefaceHolder.typeface;
                                } catch (InterruptedException e2) {
                                    // Failure is reported as onFailed(-3) posted to the main
                                    // thread, and null is returned.
                                    HandlerExecutor executor = (HandlerExecutor) dispatcher.executor;
                                    CallbackHolder holder = (CallbackHolder) dispatcher.holder;
                                    executor.execute(() -> holder.onFailed(-3));
                                    cacheKey = null;
                                }
                            }
                        } else {
                            // A cache hit skips loading but still notifies the callback on the
                            // main thread.
                            handlerExecutor.execute(new ActionTask(28, callbackHolder, cachedTypeface));
                            cacheKey = cachedTypeface;
                        }
                    }
                } else {
                    // Asynchronous mode keys on the whole file list, fallback included.
                    String key = FontLoader.createKey(varAxisLength, fontFiles);
                    Typeface loadedTypeface = FontLoader.cache.lookup(key);
                    if (loadedTypeface != null) {
                        handlerExecutor.execute(new ActionTask(28, callbackHolder, loadedTypeface));
                        cacheKey = loadedTypeface;
                    } else {
                        ResultCallback3 resultCallback3 = new ResultCallback3(dispatcher, 0);
                        boolean alreadyPending;
                        // Checking and inserting under FontLoader.lock keeps two threads asking
                        // for the same key from both starting a fetch.
                        synchronized (FontLoader.lock) {
                            ArrayList<ResultCallback3> callbacks = FontLoader.pendingRequests.get(key);
                            if (callbacks != null) {
                                callbacks.add(resultCallback3);
                                alreadyPending = true;
                                cacheKey = null;
                            } else {
                                ArrayList<ResultCallback3> newCallbackList = new ArrayList<ResultCallback3>();
                                newCallbackList.add(resultCallback3);
                                FontLoader.pendingRequests.put(key, newCallbackList);
                                alreadyPending = false;
                                cacheKey = null;
                            }
                        }
                        // Only the first request for a key starts a fetch; later ones wait for its result
                        if (!alreadyPending) {
                            FontFetchTask fontFetchTask = new FontFetchTask(key, context, fontFiles, varAxisLength, 1);
                            ResultCallback3 fontFetchCallback = new ResultCallback3(key, 1);
                            // Results come back on the calling thread's looper, or on the main
                            // looper when the calling thread has none, since new Handler() throws
                            // on a thread without a looper.
                            Handler replyHandler = Looper.myLooper() == null
                                    ? new Handler(Looper.getMainLooper())
                                    : new Handler();
                            DispatchTask2 dispatchTask2 = new DispatchTask2();
                            dispatchTask2.target = fontFetchTask;
                            dispatchTask2.arg = fontFetchCallback;
                            dispatchTask2.sink = replyHandler;
                            // The method returns null from here, so this call places nothing in
                            // typefaceCache.
                            FontLoader.executor.execute(dispatchTask2);
                        }
                    }
                }
            }
        } else {
            // Every spec that is not FontSpecSingle is cast to FontSpecFamily, so any other
            // FontFamilyEntry type throws ClassCastException.
            cacheKey = impl.createFromResourceEntry(context, (FontSpecFamily) spec, res, varAxisLength);
            if (cacheKey != null) {
                new Handler(Looper.getMainLooper()).post(new ActionTask(28, fontCallback, cacheKey));
            } else {
                // Unlike success, failure is reported synchronously on the calling thread.
                fontCallback.onFailed();
            }
        }
        if (cacheKey != null) {
            // The typeface is stored under its resource-based key, whichever branch produced it.
            typefaceCache.put(createCacheKey(res, id, name, varType, varAxisLength), cacheKey);
        }
        return cacheKey;
    }

    static {
        Trace.beginSection("TypefaceCompat static init");
        // Runs when the class loads, before any loadTypeface call, so impl is always set by then.
        if (Build.VERSION.SDK_INT >= 29) {
            impl = new CustomFontProvider();
        } else {
            impl = new LegacyFontProvider();
        }
        // Holds at most 16 typefaces, evicting the least recently used entry beyond that.
        typefaceCache = new android.util.LruCache<>(16);
        Trace.endSection();
    }

    public static String createCacheKey(Resources resources, int id, String str, int type, int weight) {
        // Package com.example, name font, type 0, id 5 and weight 400 give
        // com.example-font-0-5-400; getResourcePackageName throws Resources.NotFoundException for
        // an unknown id.
        return resources.getResourcePackageName(id) + "-" + str + "-" + type + "-" + id + "-" + weight;
    }
}
