package com.garlalio.internal;

import com.garlalio.youtube.CarViewMediaService;

/**
 * Press, hold and double-tap state of one media key (previous or next) in CarViewMediaService.
 * longPressTask (LongPressRunnable kind 0) runs onLongPress after a 1 s hold; doubleTapTask
 * (DismissHandler kind 1) runs onTapTimeout when no second tap came within 500 ms.
 */
public final class KeyPressState {
    public final CarViewMediaService service;
    public final int keyCode;
    public final LongPressRunnable longPressTask;
    public final DismissHandler doubleTapTask;
    public boolean pressed;
    public boolean longPressed;
    public boolean awaitingSecondTap;
    public boolean secondTap;
    public long pressStart;
    public long lastTapTime;

    public KeyPressState(CarViewMediaService service, int keyCode) {
        this.service = service;
        this.keyCode = keyCode;
        this.longPressTask = new LongPressRunnable(this, 0);
        this.doubleTapTask = new DismissHandler(this, keyCode, 1);
    }

    /** The hold counts as a long press: its release is no click, and a pending tap is dropped. */
    public final void onLongPress() {
        longPressed = true;
        secondTap = false;
        awaitingSecondTap = false;
        service.performAction(service.getKeyAction(keyCode, 2));
    }

    /** No second tap came: the key's single-click action runs. */
    public final void onTapTimeout() {
        awaitingSecondTap = false;
        lastTapTime = 0L;
        service.performKeyAction(keyCode);
    }
}
