package com.garlalio.internal;

import android.view.KeyEvent;

import com.garlalio.youtube.LauncherAdvancedSetupActivity;

public final class ClickDispatcher {
    public final int kind;
    public final KeyEvent.Callback target;

    public ClickDispatcher(KeyEvent.Callback view, int kind) {
        this.kind = kind;
        this.target = view;
    }

    public final void dispatchClick() {
        switch (this.kind) {
            case 0:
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
