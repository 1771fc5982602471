package com.garlalio.internal;

import java.io.File;

/**
 * Gives a data store file its coordinator. One process works on the file, so a coordinator for
 * its path is enough; callers pass the canonical file.
 */
public final class DefaultPolicy implements ActivityResultFunction {
    public static final DefaultPolicy INSTANCE = new DefaultPolicy();

    @Override
    public Object invoke(Object file) {
        return new FileCoordinator(((File) file).getAbsolutePath());
    }
}
