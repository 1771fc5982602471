package com.garlalio.internal;

import android.graphics.Typeface;

/** Receives a font once it has loaded, on the thread that asked for it. */
public interface TypefaceCallback {
    void onTypeface(Typeface typeface);
}
