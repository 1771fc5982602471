package com.garlalio.internal;

public final class FullyDrawnReporter implements NoArgFunction {
    public final androidx.activity.b activity;

    public FullyDrawnReporter(androidx.activity.b bVar) {
        this.activity = bVar;
    }

    @Override
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
