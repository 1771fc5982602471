package com.garlalio.internal;

import android.webkit.ValueCallback;

import com.garlalio.youtube.MapsPanelView;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Result of the guidance-start script: the directions link of the route the page shows. A valid
 * link is handed to the phone's guidance; anything else ends the start at once.
 */
public final class ScriptResultCallback implements ValueCallback<String> {
    public final MapsPanelView panel;
    public final int requestId;
    public final String url;

    public ScriptResultCallback(MapsPanelView panel, int requestId, String url) {
        this.panel = panel;
        this.requestId = requestId;
        this.url = url;
    }

    @Override
    public void onReceiveValue(String result) {
        MapsPanelView p = panel;
        // A late result (reset, timeout or a newer start) is dropped.
        if (requestId != p.guidanceId || !p.guidanceActive || p.destroyed || !p.attached) return;
        String link = null;
        try {
            Object value = result == null ? null : new JSONTokener(result).nextValue();
            if (value instanceof String) link = (String) value;
        } catch (JSONException notALink) {
            link = null;
        }
        // The page must still be the one the script ran on.
        if (link == null || !url.equals(p.webView.getUrl()) || !SetupHelper.isValidDirectionsUrl(link)) {
            p.resetGuidance();
            return;
        }
        // guidanceActive stays set until a shared guidance value arrives or the timeout shows the hint.
        p.guidanceStarting = true;
        SetupHelper.launchMapsGuidance(p.context, link);
    }
}
