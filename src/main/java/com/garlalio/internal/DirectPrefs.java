package com.garlalio.internal;

/** Lock of the "duo_direct" preferences' multi-key edits (identity alias, state). */
public final class DirectPrefs {
    private DirectPrefs() {
    }
}
