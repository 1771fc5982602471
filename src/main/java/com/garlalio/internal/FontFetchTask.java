/*
 * Adapts stored font arguments to a Callable so the fetch can run on an executor. It only builds
 * the file list and delegates to FontLoader.loadFromFiles, which checks the cache by key first.
 */
package com.garlalio.internal;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Loads a downloadable font off the caller's thread. Kind 0 fetches one FontFile, kind 1 a list (primary, then fallbacks). */
public final class FontFetchTask implements Callable<TypefaceHolder> {
    public final String key;
    public final Context context;
    /**
     * Holds one FontFile when kind is 0, otherwise a List of FontFile.
     */
    public final Object files;
    public final int style;
    public final int kind;

    public FontFetchTask(String key, Context context, Object files, int style, int kind) {
        this.key = key;
        this.context = context;
        this.files = files;
        this.style = style;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TypefaceHolder call() {
        // Any kind other than 0 takes the list branch. A files value of the wrong shape fails here
        // with ClassCastException.
        List<FontFile> list = kind == 0 ? Collections.singletonList((FontFile) files) : (List<FontFile>) files;
        return FontLoader.loadFromFiles(key, context, list, style);
    }
}
