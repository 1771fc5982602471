/*
 * Type that can write its own DER encoding to an output stream.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.io.OutputStream;

public interface DerEncodable {
    void derEncode(OutputStream outputStream) throws IOException;
}
