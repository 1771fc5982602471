/*
 * File name filter with three modes. Mode 0 accepts WAV files except those starting with render-;
 * the other modes accept 36-character names of hex digits and hyphens with the listed extensions.
 */
package com.garlalio.internal;

import java.io.File;
import java.io.FilenameFilter;

public final class FileNameFilter implements FilenameFilter {
    public final int mode;

    public FileNameFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (this.mode) {
            case 0:
                return name.endsWith(".wav") && !name.startsWith("render-");
            case 1:
                // matches requires the whole name to fit the pattern, so a.pending is rejected.
                return name.matches("[0-9a-f-]{36}\\.(pending|rejected)");
            default:
                return name.matches("[0-9a-f-]{36}\\.(json|rejected|pending)");
        }
    }
}
