/*
 * Binder-death callback that posts the refresh to the target's handler instead of running it
 * inside the callback.
 */
package com.garlalio.internal;

import android.view.KeyEvent;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;

import rikka.shizuku.Shizuku;

/** Shizuku's binder died: kind 0 refreshes the advanced setup screen, any other kind the launcher view. */
public final class PairingStateListener implements Shizuku.OnBinderDeadListener {
    public final int kind;
    /**
     * onBinderDead casts this by kind: a LauncherAdvancedSetupActivity for kind 0 and a
     * LauncherView otherwise. A mismatch throws ClassCastException.
     */
    public final KeyEvent.Callback target;

    public PairingStateListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onBinderDead() {
        if (kind == 0) {
            LauncherAdvancedSetupActivity activity = (LauncherAdvancedSetupActivity) target;
            activity.handler.post(activity.pairingListener);
        } else {
            LauncherView view = (LauncherView) target;
            view.mainHandler.post(new ViewActionTask(view, 0));
        }
    }
}
