/*
 * Lazily creates one CacheHelper per process and hands the same one to every caller.
 */
package com.garlalio.internal;

import android.content.Context;

public final class SingletonHolder {
    public static final SingletonHolder instance = new SingletonHolder();
    public CacheHelper cachedHelper = null;

    public static CacheHelper getInstance(Context ctx) {
        // Locking on the holder makes concurrent first calls build only one CacheHelper, and the
        // context of whichever caller gets there first is the one it keeps.
        synchronized (instance) {
            if (instance.cachedHelper == null) {
                Context poolCtx = ctx.getApplicationContext();
                // Falls back to the given context when getApplicationContext returns null.
                if (poolCtx == null) poolCtx = ctx;
                instance.cachedHelper = new CacheHelper(poolCtx, 1);
            }
            return instance.cachedHelper;
        }
    }
}
