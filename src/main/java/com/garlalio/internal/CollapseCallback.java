package com.garlalio.internal;

import android.webkit.ValueCallback;

import com.garlalio.youtube.MapsPanelView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Results of the Maps panel's page scripts, dropped when the panel moved on meanwhile (the
 * dismiss counter and the second snapshot changed). Kind 0, the collapse script: the page's panel
 * state ("expanded", "collapsed", else unknown). Kind 1, a tap: when it hit the page's search
 * field, the script answers with the field (value, token, top) and the car's search overlay opens
 * for it.
 */
public final class CollapseCallback implements ValueCallback<String> {
    public final MapsPanelView panel;
    public final int dismissSnapshot;
    public final int snapshot;
    public final int kind;

    public CollapseCallback(MapsPanelView panel, int dismissSnapshot, int snapshot, int kind) {
        this.panel = panel;
        this.dismissSnapshot = dismissSnapshot;
        this.snapshot = snapshot;
        this.kind = kind;
    }

    @Override
    public void onReceiveValue(String value) {
        MapsPanelView p = panel;
        if (p.destroyed || !p.attached || dismissSnapshot != p.dismissCounter) return;
        if (kind == 0) {
            if (snapshot != p.loadCounter) return;
            p.updatePanelState("\"expanded\"".equals(value) ? 1 : "\"collapsed\"".equals(value) ? 0 : -1);
            return;
        }
        if (snapshot != p.hookCounter || value == null) return;
        try {
            Object result = new JSONTokener(value).nextValue();
            if (result instanceof String) result = new JSONTokener((String) result).nextValue();
            if (result instanceof JSONObject) {
                JSONObject field = (JSONObject) result;
                p.showSearchResult(field.optString("value", ""), field);
            }
        } catch (JSONException e) {
            // Anything but a field description means the tap hit no search field.
        }
    }
}
