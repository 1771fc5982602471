/*
 * Runs a WebSocket server on port 8765 that feeds connection events to a WazeBridgeManager. Each
 * open, text message and close is wrapped in a task and posted to the manager's handler, so
 * handling happens on that handler's thread instead of the socket thread. An error on a connection
 * closes it with code 1011, while an error with no socket is posted to the manager as a task.
 */
package com.garlalio.internal;

import org.java_websocket.server.WebSocketServer;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collections;

final class HlpSocketClient extends WebSocketServer {
    private final WazeBridgeManager owner;

    public HlpSocketClient(WazeBridgeManager wazeBridgeManager) {
        // Uses one decoder thread and only the RFC 6455 draft, with no extensions, a single
        // subprotocol and 512 as the draft's frame-size argument.
        super(new InetSocketAddress("", 8765), 1, Collections.singletonList(new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("")), 512)));
        this.owner = wazeBridgeManager;
        // Address reuse lets the server rebind the port soon after a restart, no-delay sends small
        // frames at once, and lost connections are checked for every 10 seconds.
        setReuseAddr(true);
        setTcpNoDelay(true);
        setConnectionLostTimeout(10);
    }

    @Override
    public void onClose(WebSocket socketSink, int code, String reason, boolean remote) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        wazeBridgeManager.handler.post(new DialogTask(wazeBridgeManager, this, socketSink, 0));
    }

    @Override
    public void onError(WebSocket socketSink, Exception exc) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        // A connection-level error closes that socket with 1011 directly, without posting any
        // task.
        if (socketSink != null) {
            wazeBridgeManager.getClass();
            ((WebSocketImpl) socketSink).closeConnection(1011, "HLP connection error", false);
        } else {
            // A null socket means the error belongs to the server itself, so the manager is told
            // through a posted task.
            wazeBridgeManager.handler.post(new TaskDispatcher(0, wazeBridgeManager, this));
        }
    }

    @Override
    public void onMessage(WebSocket socketSink, String message) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        // The text is handed to the handler thread together with the socket it came from.
        wazeBridgeManager.handler.post(new DispatchTask3(wazeBridgeManager, this, socketSink, message, 0));
    }

    // Only text frames are accepted; binary frames close the connection.
    @Override
    public void onMessage(WebSocket socketSink, ByteBuffer byteBuffer) {
        this.owner.getClass();
        ((WebSocketImpl) socketSink).close(1003, "HLP requires text frames", false);
    }

    @Override
    public void onOpen(WebSocket socketSink, ClientHandshake accountServiceBase) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        // Opening posts the same task type as text messages, carrying the handshake in place of
        // the text.
        wazeBridgeManager.handler.post(new DispatchTask3(wazeBridgeManager, this, accountServiceBase, socketSink, 1, false));
    }

    @Override
    public void onStart() {
        // Server startup posts nothing to the manager.
        this.owner.getClass();
    }
}
