package com.garlalio.internal;

/** A file-backed store whose suspending write keeps its output streams in FileWriteContinuation. */
public interface FileStore {
    Object write(Object arg, Continuation2 continuation);
}
