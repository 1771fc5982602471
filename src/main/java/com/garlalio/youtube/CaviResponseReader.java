/*
 * Implements StreamParser by passing the stream and the stored key set to
 * ScreenshotCapture.readWindowArchive and returning its result unchanged.
 */
package com.garlalio.youtube;

import com.garlalio.internal.StreamParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

public final class CaviResponseReader implements StreamParser {
    public final ScreenshotCapture parser;
    public final Set allowedKeys;

    public CaviResponseReader(ScreenshotCapture parser, Set set) {
        this.parser       = parser;
        this.allowedKeys  = set;
    }

    @Override
    public final Object parse(InputStream inputStream) throws IOException {
        Set set    = this.allowedKeys;
        try {
            return ScreenshotCapture.readWindowArchive(inputStream, set);
        } catch (IOException e) {
            // On a read failure, status 24 is recorded on the held capture before the same
            // exception is rethrown, so the caller still receives the original error.
            this.parser.status = 24;
            throw e;
        }
    }
}
