package com.garlalio.internal;

import android.os.Handler;
import android.os.Looper;

public abstract class MainHandlerHolder {
    /** Posts to the main thread. */
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
