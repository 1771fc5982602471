package com.garlalio.internal;

/** Holds the error a background step ends with, read once the step is done. */
public final class PayloadResult {
    public FormattedException error;
}
