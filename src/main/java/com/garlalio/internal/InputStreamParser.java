package com.garlalio.internal;

import java.io.IOException;
import java.io.InputStream;

/** Reads a whole stream into a value. */
public interface InputStreamParser {
    Object readWindowDump(InputStream input) throws IOException;
}
