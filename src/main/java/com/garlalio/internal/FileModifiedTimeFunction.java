/*
 * A ToLongFunction giving a File's last-modified time, which java.io.File reports as 0 when the
 * file is missing.
 */
package com.garlalio.internal;

import java.io.File;
import java.util.function.ToLongFunction;

public final class FileModifiedTimeFunction implements ToLongFunction {
    @Override
    public final long applyAsLong(Object file) {
        return ((File) file).lastModified();
    }
}
