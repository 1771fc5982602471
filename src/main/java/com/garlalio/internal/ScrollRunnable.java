package com.garlalio.internal;

/** One of the delayed scrolls to the player that AdSession posts after a page start. */
public final class ScrollRunnable implements Runnable {
    public final AdSession session;
    public final int attempt;

    public ScrollRunnable(AdSession session, int attempt) {
        this.session = session;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        session.scrollToPlayer();
    }
}
