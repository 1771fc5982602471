package com.garlalio.internal;

import com.garlalio.youtube.QrSplitLayout;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Kind 8: the keyboard of the Maps panel's page field. Edits and the submitted text go to the
 * page; closing without submitting runs onClose. Either way the overlay leaves the host layout,
 * whose cleanup ends the panel's hook.
 */
public final class CallbackDispatcher implements RecognitionCallback {
    public final QrSplitLayout host;
    public final Consumer<String> onChange;
    public final Runnable onClose;
    public final int kind;

    public CallbackDispatcher(QrSplitLayout host, Consumer onChange, Runnable onClose, int kind) {
        this.host = host;
        this.onChange = onChange;
        this.onClose = onClose;
        this.kind = kind;
    }

    @Override
    public void onValue(String text) {
        onChange.accept(text);
    }

    @Override
    public void onMessage(String text) {
        onChange.accept(text);
        host.removeFloatingView(true);
    }

    @Override
    public void onError(String text) {
        onClose.run();
        host.removeFloatingView(true);
    }

    @Override
    public void onError(IOException error) {
        onError((String) null);
    }
}
