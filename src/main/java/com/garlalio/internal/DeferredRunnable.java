/*
 * Runs one of three deferred actions on a GuidanceBubbleView, chosen by kind: 0 applies the
 * pending guidance, 1 collapses the bubble, and any other value cancels the dismiss.
 */
package com.garlalio.internal;

public final class DeferredRunnable implements Runnable {
    public final int kind;
    public final GuidanceBubbleView owner;

    public DeferredRunnable(GuidanceBubbleView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                GuidanceBubbleView owner = this.owner;
                ValueObserver observer = owner.pendingGuidance;
                // pendingGuidance is cleared before setGuidance runs, so each pending value is
                // applied once and a later run finds null and returns.
                owner.pendingGuidance = null;
                if (observer != null) {
                    owner.setGuidance(observer);
                    return;
                }
                return;
            case 1:
                this.owner.setExpanded(false);
                return;
            default:
                this.owner.cancelDismiss();
                return;
        }
    }
}
