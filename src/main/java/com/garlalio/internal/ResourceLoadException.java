package com.garlalio.internal;

import java.io.IOException;

public final class ResourceLoadException extends Exception {
    public final transient SocketSink response;
    public final IOException ioException;

    public ResourceLoadException(WazeCallbackImpl callback, IOException exception) {
        this.response = callback;
        this.ioException = exception;
    }
}
