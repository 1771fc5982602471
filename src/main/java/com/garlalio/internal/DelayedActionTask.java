/*
 * Runnable holding a dashboard owner and an int action code. When it runs, it switches on the
 * code: 0 refreshes the layout only if the owner needs a refresh, 1 starts voice search, 2 shows
 * status, and any other code hides status.
 */
package com.garlalio.internal;

public final class DelayedActionTask implements Runnable {
    public final int action;
    public final DashboardController owner;

    public DelayedActionTask(DashboardController owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                if (owner.needsRefresh) {
                    owner.refreshLayout();
                }
                return;
            case 1:
                // The voice controller is created on first use and stored on the owner, so later
                // runs reuse the same instance.
                if (owner.voiceSearch == null) {
                    owner.voiceSearch = new VoiceSearchController(owner.getContext(), owner, new CleanupRunnable(14));
                }
                owner.voiceSearch.startVoice();
                return;
            case 2:
                owner.showStatus();
                return;
            default:
                owner.hideStatus();
        }
    }
}
