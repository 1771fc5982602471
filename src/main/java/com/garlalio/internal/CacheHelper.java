package com.garlalio.internal;

import android.content.Context;

/** Holds the application context whose package manager the Play-services code asks. */
public final class CacheHelper {
    public final Context cachedHelper;

    // kind tells apart the merged holder classes that call this constructor; nothing reads it.
    public CacheHelper(Context context, int kind) {
        this.cachedHelper = context;
    }
}
