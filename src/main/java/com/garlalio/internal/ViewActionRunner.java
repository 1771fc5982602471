/*
 * A listener for Shizuku permission results. The action number decides what the target is and what
 * to run. Action 0 treats the target as LauncherAdvancedSetupActivity and posts its
 * pairingListener to its handler, whatever the request code or grant result. Any other action
 * treats the target as a LauncherView and posts a ViewActionTask to its main handler.
 */
package com.garlalio.internal;

import android.view.KeyEvent;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;

import rikka.shizuku.Shizuku;

public final class ViewActionRunner implements Shizuku.OnRequestPermissionResultListener {
    public final int action;
    public final KeyEvent.Callback target;

    public ViewActionRunner(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.target = callback;
    }

    // i is the request code; 701 is the one LauncherShizukuDialogListener requests with.
    @Override
    public final void onRequestPermissionResult(int i, int grantResult) {
        switch (this.action) {
            case 0:
                ((LauncherAdvancedSetupActivity) this.target).handler.post(((LauncherAdvancedSetupActivity) this.target).pairingListener);
                return;
            default:
                // A target of any other type throws ClassCastException here.
                LauncherView launcherView = (LauncherView) this.target;
                if (i == 701) {
                    launcherView.mainHandler.post(new ViewActionTask(launcherView, 0));
                }
                return;
        }
    }
}
