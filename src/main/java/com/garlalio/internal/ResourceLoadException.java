/*
 * Checked exception that pairs a WebSocket connection with the IOException raised on it. The
 * socket field is transient, so it is dropped if the exception is serialized.
 */
package com.garlalio.internal;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocket;
import java.io.IOException;

public final class ResourceLoadException extends Exception {
    public final transient WebSocket response;
    public final IOException ioException;

    public ResourceLoadException(WebSocketImpl callback, IOException exception) {
        this.response = callback;
        this.ioException = exception;
    }
}
