package com.garlalio.youtube;

import android.graphics.Rect;

/** The live-alert widget window read from the window archive (TypedValueReader.readWindowRect). */
public final class LiveAlertConnection {
    private LiveAlertConnection() {
    }

    /** A widget window counts only while it has an area: a zero width or height is not shown. */
    public static boolean isValidSize(Rect size) {
        return size.width() > 0 && size.height() > 0;
    }
}
