package com.garlalio.internal;

/** The speed-widget controller and the session counter value a speed-camera session was started under. */
public final class RequestTarget2 {
    public final SpeedWidgetController widget;
    public final int sessionId;

    public RequestTarget2(SpeedWidgetController widget, int sessionId) {
        this.widget = widget;
        this.sessionId = sessionId;
    }
}
