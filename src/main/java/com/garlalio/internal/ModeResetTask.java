/*
 * Runs one of two actions on an AutoRestoreState chosen by mode. Modes 0 and 1 both clear its
 * connecting flag, and every other value calls AutoRestoreState.retryIfNeeded with the owner.
 */
package com.garlalio.internal;

public final class ModeResetTask implements Runnable {
    public final int mode;

    public final AutoRestoreState owner;

    public ModeResetTask(AutoRestoreState AutoRestoreInstance, int number) {

        this.mode = number;

        this.owner = AutoRestoreInstance;

    }

    @Override
    public final void run() {

        switch (this.mode) {

            case 0:

                owner.connecting = false;

                return;

            case 1:

                owner.connecting = false;

                return;

            default:

                AutoRestoreState.retryIfNeeded(this.owner);

                return;

        }

    }

}
