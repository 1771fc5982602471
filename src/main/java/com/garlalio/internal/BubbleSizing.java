package com.garlalio.internal;

/**
 * Size in dp of the Waze speed bubble: 176x104 for limit and speed, and one 72 dp slot per shown
 * alert (at most two) and for directions, added along the bubble's axis.
 */
public final class BubbleSizing {
    public static final int MAX_ALERTS = 2;

    private BubbleSizing() {
    }

    public static int slots(HlpConfig config) {
        return Math.min(MAX_ALERTS, config.alerts.size()) + (config.navigable ? 1 : 0);
    }

    public static int widthDp(HlpConfig config, boolean vertical) {
        return vertical ? 104 : 176 + 72 * slots(config);
    }

    public static int heightDp(HlpConfig config, boolean vertical) {
        return vertical ? 176 + 72 * slots(config) : 104;
    }
}
