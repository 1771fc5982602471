package com.garlalio.internal;

import com.garlalio.youtube.MapsPanelView;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The keyboard closed without a submit: the page field gets its original value back, unless the
 * panel moved on (another overlay, a dismiss) since the keyboard opened.
 */
public final class OnFailCallback implements Runnable {
    public final MapsPanelView panel;
    public final int dismissId;
    public final int requestId;
    public final Consumer<String> onChange;
    public final JSONObject payload;

    public OnFailCallback(MapsPanelView panel, int dismissId, int requestId, Consumer onChange, JSONObject payload) {
        this.panel = panel;
        this.dismissId = dismissId;
        this.requestId = requestId;
        this.onChange = onChange;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (panel.destroyed || !panel.attached || dismissId != panel.dismissCounter || requestId != panel.hookCounter) return;
        // A payload without "value" leaves the field as the keyboard left it.
        String original = payload.optString("value", null);
        if (original != null) onChange.accept(original);
    }
}
