/*
 * IOException subclass with a public mutable marked flag, false until set; constructors pass
 * message and cause through.
 */
package com.garlalio.internal;

import java.io.IOException;

public class ParseIOException extends IOException {

    public boolean marked;

    public ParseIOException(String str) {
        super(str);
    }

    public ParseIOException(String str, Throwable th) {
        super(str, th);
    }
}
