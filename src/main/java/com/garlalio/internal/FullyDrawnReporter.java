/*
 * No-argument callback that reports the activity as fully drawn through
 * ComponentActivity.reportFullyDrawn, then returns null.
 */
package com.garlalio.internal;

public final class FullyDrawnReporter implements NoArgFunction {
    public final androidx.activity.ComponentActivity activity;

    public FullyDrawnReporter(androidx.activity.ComponentActivity bVar) {
        this.activity = bVar;
    }

    @Override
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
