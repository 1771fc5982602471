package com.garlalio.internal;

import java.io.IOException;
import java.io.InputStream;

/** Reads one value from a stream. */
public interface StreamParser {
    Object parse(InputStream inputStream) throws IOException;
}
