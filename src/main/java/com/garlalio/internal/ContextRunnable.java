package com.garlalio.internal;

import android.content.Context;

import com.garlalio.youtube.QrBrandEditor;

/**
 * A button action on a context. 4, 5 and 6 make the maps guidance bubble smaller, larger or 100%
 * (ShareState keeps it within 80..150); 10 opens the QR brand editor.
 */
public final class ContextRunnable implements Runnable {
    /** Step of the size buttons, in percent. */
    private static final int SIZE_STEP = 10;

    public final Context context;
    public final int kind;

    public ContextRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4:
                ShareState.setBubbleSize(context, ShareState.getBubbleSize(context) - SIZE_STEP);
                return;
            case 5:
                ShareState.setBubbleSize(context, ShareState.getBubbleSize(context) + SIZE_STEP);
                return;
            case 6:
                ShareState.setBubbleSize(context, 100);
                return;
            case 10:
                QrBrandEditor.show(context);
                return;
            default:
                throw new IllegalArgumentException("kind " + kind);
        }
    }
}
