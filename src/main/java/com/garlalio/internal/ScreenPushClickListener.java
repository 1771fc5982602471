/*
 * On click, pushes a new car screen onto the ScreenManager of the host's car context, built from
 * the host's owner and context.
 */
package com.garlalio.internal;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

public final class ScreenPushClickListener implements OnClickListener {
    public final int action;
    public final ScreenHost screen;

    public ScreenPushClickListener(final ScreenHost screen, final int action) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick() {
        // Action 0 opens DetailScreen and any other value opens LanguageSelectionScreen; each
        // click builds a fresh screen instance.
        switch (this.action) {
            case 0:
                final ScreenHost source = this.screen;
                source.getCarContext().getCarService(ScreenManager.class)
                        .push(new DetailScreen(source.owner, source.getCarContext()));
                break;
            default:
                final ScreenHost source2 = this.screen;
                source2.getCarContext().getCarService(ScreenManager.class)
                        .push(new LanguageSelectionScreen(source2.owner, source2.getCarContext()));
        }
    }
}
