package com.garlalio.internal;

import android.graphics.Typeface;

/** Kind 12 (the only one built): hands a font request's outcome to the resource font callback in value. */
public final class CallbackHolder implements TypefaceCallback {
    public final int kind;
    public FontCallback value;

    public CallbackHolder(int kind) {
        this.kind = kind;
    }

    @Override
    public void onTypeface(Typeface typeface) {
        value.onTypeface(typeface);
    }

    public void onFailed(int reason) {
        value.onFailed();
    }
}
