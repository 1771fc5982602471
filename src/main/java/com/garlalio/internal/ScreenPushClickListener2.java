/*
 * Handles a click on a car display settings row by pushing a new screen built from the owner's
 * settings and car context. Kind 0 opens LanguageScreen, and any other kind opens
 * DisplayOptionsScreen.
 */
package com.garlalio.internal;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

public final class ScreenPushClickListener2 implements OnClickListener {
    public final int kind;
    public final CarDisplaySettingsScreen owner;

    public ScreenPushClickListener2(CarDisplaySettingsScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick() {
        switch (this.kind) {
            case 0: {
                CarDisplaySettingsScreen screen = this.owner;
                // A new screen is pushed on every click, so each tap adds another screen to the
                // stack.
                screen.getCarContext().getCarService(ScreenManager.class).push(
                        new LanguageScreen(screen.settings, screen.getCarContext()));
                break;
            }
            default: {
                CarDisplaySettingsScreen screen = this.owner;
                screen.getCarContext().getCarService(ScreenManager.class).push(
                        new DisplayOptionsScreen(screen.settings, screen.getCarContext()));
                break;
            }
        }
    }
}
