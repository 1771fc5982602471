/*
 * Turns a click on the speed-bubble screen into navigation. The integer kind picks a screen class,
 * a new instance is built with the owning screen's strings and car context, and it is pushed onto
 * the car ScreenManager.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

/** Click listener that pushes one of the settings screens. */
public final class ClickListener implements OnClickListener {
    public final int kind;
    public final SpeedBubbleScreen screen;

    public ClickListener(SpeedBubbleScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick() {
        int k = this.kind;
        SpeedBubbleScreen s = this.screen;
        // The context is read from the screen at click time rather than stored, so the push goes
        // to the car session the screen belongs to now.
        CarContext ctx = s.getCarContext();

        // Kinds 0 to 3 pick fixed screens; any other value, negatives included, pushes
        // SpeedBubbleScreen2.
        switch (k) {
            case 0: {
                ScreenManager sm = ctx.getCarService(ScreenManager.class);
                WazeSettingsScreen screen = new WazeSettingsScreen(s.strings, ctx);
                sm.push(screen);
                return;
            }
            case 1: {
                ScreenManager sm = ctx.getCarService(ScreenManager.class);
                SpeedSourceScreen screen = new SpeedSourceScreen(s.strings, ctx);
                sm.push(screen);
                return;
            }
            case 2: {
                ScreenManager sm = ctx.getCarService(ScreenManager.class);
                SpeedBubbleSizeScreen screen = new SpeedBubbleSizeScreen(s.strings, ctx);
                sm.push(screen);
                return;
            }
            case 3: {
                ScreenManager sm = ctx.getCarService(ScreenManager.class);
                VietMapSettingsScreen screen = new VietMapSettingsScreen(s.strings, ctx);
                sm.push(screen);
                return;
            }
            default: {
                ScreenManager sm = ctx.getCarService(ScreenManager.class);
                SpeedBubbleScreen2 screen = new SpeedBubbleScreen2(s.strings, ctx);
                sm.push(screen);
                return;
            }
        }
    }
}
