package com.garlalio.internal;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Collections;

final class HlpSocketClient extends SocketServerBase {
    private final WazeBridgeManager owner;

    public HlpSocketClient(WazeBridgeManager wazeBridgeManager) {
        super(new InetSocketAddress("", 8765), 1, Collections.singletonList(new ProtocolDraft(Collections.emptyList(), Collections.singletonList(new ScopeString("")), 512)));
        this.owner = wazeBridgeManager;
        setReuseAddress(true);
        setTcpNoDelay(true);
        setConnectionLostTimeout(10);
    }

    @Override
    public void onClose(SocketSink socketSink, int code, String reason, boolean remote) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        wazeBridgeManager.handler.post(new DialogTask(wazeBridgeManager, this, socketSink, 0));
    }

    @Override
    public void onError(SocketSink socketSink, Exception exc) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        if (socketSink != null) {
            wazeBridgeManager.getClass();
            ((WazeCallbackImpl) socketSink).closeConnection(1011, "HLP connection error", false);
        } else {
            wazeBridgeManager.handler.post(new TaskDispatcher(0, wazeBridgeManager, this));
        }
    }

    @Override
    public void onMessage(SocketSink socketSink, String message) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        wazeBridgeManager.handler.post(new DispatchTask3(wazeBridgeManager, this, socketSink, message, 0));
    }

    // Only text frames are accepted; binary frames close the connection.
    @Override
    public void onBinaryMessage(SocketSink socketSink, ByteBuffer byteBuffer) {
        this.owner.getClass();
        ((WazeCallbackImpl) socketSink).close(1003, "HLP requires text frames", false);
    }

    @Override
    public void onOpen(SocketSink socketSink, AccountServiceBase accountServiceBase) {
        WazeBridgeManager wazeBridgeManager = this.owner;
        wazeBridgeManager.handler.post(new DispatchTask3(wazeBridgeManager, this, accountServiceBase, socketSink, 1, false));
    }

    @Override
    public void onStart() {
        this.owner.getClass();
    }
}
