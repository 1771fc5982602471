package com.garlalio.internal;

import android.view.View;

/**
 * Runs a button's action on click. kind only tells the call sites apart (launcher tiles, panel
 * bars, setup buttons, ...); every kind runs its action the same way.
 */
public final class ButtonClickListener3 implements View.OnClickListener {
    public final int kind;
    public final Runnable action;

    public ButtonClickListener3(int kind, Runnable action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.run();
    }
}
