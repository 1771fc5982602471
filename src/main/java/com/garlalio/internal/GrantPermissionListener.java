package com.garlalio.internal;

import androidx.car.app.model.OnClickListener;

import java.util.Collections;

/**
 * Grant action of the microphone screen: asks for RECORD_AUDIO through the car host (which shows
 * the request on the phone) and redraws the screen with the answer.
 */
public final class GrantPermissionListener implements OnClickListener {
    public final int kind;
    public final VoicePermissionScreen screen;

    public GrantPermissionListener(VoicePermissionScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick() {
        VoicePermissionScreen screen = this.screen;
        screen.getCarContext().requestPermissions(Collections.singletonList("android.permission.RECORD_AUDIO"),
                (granted, rejected) -> screen.invalidate());
    }
}
