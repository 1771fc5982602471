package com.garlalio.internal;

import java.util.function.BooleanSupplier;

// Tells an upload run whether the reporter still wants reports sent (diagnostics still enabled).
public final class ReporterCallback implements BooleanSupplier {
    public final int kind;
    public final DiagnosticsReporter reporter;

    public ReporterCallback(DiagnosticsReporter reporter, int kind) {
        this.kind = kind;
        this.reporter = reporter;
    }

    @Override
    public boolean getAsBoolean() {
        return reporter.isEnabled();
    }
}
