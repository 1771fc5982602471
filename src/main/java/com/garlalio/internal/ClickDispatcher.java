/*
 * Shizuku binder callback that hands follow-up work to a handler owned by its target. Kind 0
 * expects a LauncherAdvancedSetupActivity and posts its pairingListener; any other kind expects a
 * LauncherView and posts a ViewActionTask.
 */
package com.garlalio.internal;

import android.view.KeyEvent;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;

import rikka.shizuku.Shizuku;

public final class ClickDispatcher implements Shizuku.OnBinderReceivedListener {
    public final int kind;
    public final KeyEvent.Callback target;

    public ClickDispatcher(KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.target = view;
    }

    @Override
    public final void onBinderReceived() {
        switch (this.kind) {
            case 0:
                // The kind must match the target's type, or the cast throws ClassCastException.
                LauncherAdvancedSetupActivity activity = (LauncherAdvancedSetupActivity) this.target;
                activity.handler.post(activity.pairingListener);
                return;
            default:
                LauncherView view = (LauncherView) this.target;
                view.mainHandler.post(new ViewActionTask(view, 0));
                return;
        }
    }
}
