package com.garlalio.internal;

import android.content.Context;
import android.widget.CursorAdapter;

/** A list adapter over a cursor; its filter (CursorFilter) swaps in the cursor of each query. */
public abstract class ViewCallbackHolder extends CursorAdapter {
    public ViewCallbackHolder(Context context) {
        super(context, null, 0);
    }
}
