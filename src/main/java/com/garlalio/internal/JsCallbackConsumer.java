/*
 * Delivers a string result back into a web view as a JavaScript call. The window id and frame
 * index are captured at construction and compared with the panel's live dismissCounter and
 * hookCounter when the result arrives.
 */
package com.garlalio.internal;

import java.util.function.Consumer;

import org.json.JSONObject;

public final class JsCallbackConsumer implements Consumer {
    public final int frameIndex;
    public final com.garlalio.youtube.MapsPanelView target;
    public final JSONObject args;
    public final int windowId;

    public JsCallbackConsumer(com.garlalio.youtube.MapsPanelView target, int windowId, int frameIndex, JSONObject args) {
        this.target = target;
        this.windowId = windowId;
        this.frameIndex = frameIndex;
        this.args = args;
    }

    @Override
    public final void accept(Object obj) {
        String str = (String) obj;
        com.garlalio.youtube.MapsPanelView panel = this.target;
        // A result is dropped if the panel is destroyed or detached, if either counter has moved
        // on since this consumer was made, or if the string is null.
        if (!panel.destroyed
                && panel.attached
                && this.windowId == panel.dismissCounter
                && this.frameIndex == panel.hookCounter && str != null) {
            // optInt yields 0 when args has no token, and JSONObject.quote escapes the result into
            // a quoted string literal.
            panel.webView.evaluateJavascript(EncryptedStrings.jsResultCallback + "(" + this.args.optInt("token") + "," + JSONObject.quote(str) + ")", null);
        }
    }
}
