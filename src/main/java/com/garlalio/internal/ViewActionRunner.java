package com.garlalio.internal;

import android.view.KeyEvent;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;

public final class ViewActionRunner {
    public final int action;
    public final KeyEvent.Callback target;

    public ViewActionRunner(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.target = callback;
    }

    public final void run(int i) {
        switch (this.action) {
            case 0:
                ((LauncherAdvancedSetupActivity) this.target).handler.post(((LauncherAdvancedSetupActivity) this.target).pairingListener);
                return;
            default:
                LauncherView launcherView = (LauncherView) this.target;
                if (i == 701) {
                    launcherView.mainHandler.post(new ViewActionTask(launcherView, 0));
                }
                return;
        }
    }
}
