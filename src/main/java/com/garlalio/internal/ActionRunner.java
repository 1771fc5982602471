/*
 * Turns one of four operations on a SessionStore into a Runnable, chosen by the action code given
 * at construction. Code 0 closes the store, 1 shows the setup hint, 2 checks the pending launcher,
 * and any other code starts the store.
 */
package com.garlalio.internal;

import com.nghien.carviewapp.duodirect.auto.R;

public final class ActionRunner implements Runnable {
    public final int action;
    public final SessionStore target;

    public ActionRunner(SessionStore phoneProjectionManager, int i) {
        this.action = i;
        this.target = phoneProjectionManager;
    }

    @Override
    public final void run() {
        int i = this.action;
        SessionStore manager = this.target;
        switch (i) {
            case 0:
                manager.close();
                return;
            case 1:
                manager.showSetupHint();
                return;
            case 2:
                AppServices pendingLauncher = manager.pendingLauncher;
                // Only a launcher that is present and reports itself unavailable shows the
                // message. A null launcher or an available one leaves case 2 doing nothing.
                if (pendingLauncher != null && !pendingLauncher.isAvailable()) {
                    manager.showMessage(R.string.car_phone_panel_unavailable);
                    return;
                }
                return;
            default:
                manager.start();
                return;
        }
    }
}
