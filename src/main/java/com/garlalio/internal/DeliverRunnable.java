package com.garlalio.internal;

import android.graphics.Bitmap;
import android.view.View;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.QrSplitLayout;

import java.io.Closeable;

/**
 * Delivers a result built off the main thread. Kind 0: a USB session's engine and its transport to
 * the service. Kind 2: a loaded QR bitmap and its encoding to the layout that asked, by token.
 */
public final class DeliverRunnable implements Runnable {
    public final Object target;
    public final int token;
    public final Object first;
    public final Object second;
    public final int kind;

    public DeliverRunnable(DirectProjectionService service, int session, ProjectionEngine engine, Closeable transport, int kind) {
        this((Object) service, session, engine, transport, kind);
    }

    public DeliverRunnable(View layout, int token, Bitmap bitmap, Object encoded, int kind) {
        this((Object) layout, token, bitmap, encoded, kind);
    }

    private DeliverRunnable(Object target, int token, Object first, Object second, int kind) {
        this.target = target;
        this.token = token;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((DirectProjectionService) target).attachEngine(token, (ProjectionEngine) first, (Closeable) second);
        } else {
            QrSplitLayout layout = (QrSplitLayout) target;
            // A load overtaken by a newer one (or a detach) carries a stale token.
            if (token == layout.loadToken) {
                layout.qrImage = (Bitmap) first;
                layout.paymentImage = second instanceof Bitmap ? (Bitmap) second : null;
                layout.refreshButtons();
            }
        }
    }
}
