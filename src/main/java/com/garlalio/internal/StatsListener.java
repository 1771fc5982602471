/*
 * Receives statistics callbacks: per-label summaries, and transfer reports with two flags and two
 * values; onState is optional and does nothing by default.
 */
package com.garlalio.internal;

public interface StatsListener {
    default void onState(int state) {
    }

    void onSummary(String label, String detail, long firstValue, long secondValue);

    void onTransfer(String label, String detail, boolean firstFlag, boolean secondFlag, long firstValue, long secondValue);
}
