package com.garlalio.internal;

import androidx.car.app.model.OnClickListener;

/**
 * Car actions of the player screen: kind 0 runs the given command; kind 1 is the "D-pad mode
 * active" action, which turns D-pad mode off (the screen follows through its settings listener).
 */
public final class ActionListener implements OnClickListener {
    public final Object target;
    public final int kind;

    public ActionListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick() {
        if (kind == 0) {
            ((Runnable) target).run();
        } else {
            PlayerScreen screen = (PlayerScreen) target;
            screen.preferences.edit().putBoolean("car_dpad_mode", false).apply();
        }
    }
}
