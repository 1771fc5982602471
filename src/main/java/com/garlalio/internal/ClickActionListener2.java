/*
 * Car screen click listener that forwards a tap to one of two static handlers on the media screen
 * it holds, chosen by the mode given at construction.
 */
package com.garlalio.internal;

import androidx.car.app.model.OnClickListener;

public final class ClickActionListener2 implements OnClickListener {
    public final int mode;
    public final CarViewAppService.CarViewMediaScreen action;

    public ClickActionListener2(CarViewAppService.CarViewMediaScreen action, int i) {
        this.mode = i;
        this.action = action;
    }

    @Override
    public final void onClick() {
        switch (this.mode) {
            case 0:
                CarViewAppService.CarViewMediaScreen.openMediaFor(this.action);
                return;
            // Every mode other than 0 goes to the dismiss handler.
            default:
                CarViewAppService.CarViewMediaScreen.onDismissedFor(this.action);
                return;
        }
    }
}
