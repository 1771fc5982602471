/*
 * Runnable that hands a stored string to a HomeLauncherView. It first runs the view's onBack
 * callback and then passes the value to onUrlSelected. Both switch branches do these same two
 * steps in this order, so kind does not change the outcome.
 */
package com.garlalio.internal;

import com.garlalio.youtube.HomeLauncherView;

public final class StringConsumerTask implements Runnable {
    public final int kind;
    public final HomeLauncherView target;
    public final String value;

    public StringConsumerTask(HomeLauncherView homeLauncherView, String str, int kind) {
        this.kind = kind;
        this.target = homeLauncherView;
        this.value = str;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HomeLauncherView homeLauncherView = this.target;
                homeLauncherView.onBack.run();
                homeLauncherView.onUrlSelected.accept(this.value);
                return;
            default:
                HomeLauncherView launcherView = this.target;
                launcherView.onBack.run();
                launcherView.onUrlSelected.accept(this.value);
                return;
        }
    }
}
