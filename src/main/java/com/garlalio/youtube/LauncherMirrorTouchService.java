/*
 * Accessibility service that ignores events and interrupts; it only publishes its connected
 * instance through a static field, cleared on destroy only if it still holds this service, and
 * offers scaleCoordinate to callers.
 */
package com.garlalio.youtube;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public final class LauncherMirrorTouchService extends AccessibilityService {
    public static LauncherMirrorTouchService instance;

    @Override // android.accessibilityservice.AccessibilityService
    public final void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
    }

    @Override // android.accessibilityservice.AccessibilityService
    public final void onInterrupt() {
    }

    @Override // android.accessibilityservice.AccessibilityService
    public final void onServiceConnected() {
        instance = this;
    }

    @Override // android.app.Service
    public final void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // Maps a normalized coordinate to a pixel position clamped to [0, size - 1].
    public static float scaleCoordinate(int i, float f) {
        // Example: size 1080 with 0.5 gives 540, with 1.0 gives 1079 rather than 1080, and with
        // -0.1 gives 0.
        return Math.max(0.0f, Math.min(i - 1, i * f));
    }
}
