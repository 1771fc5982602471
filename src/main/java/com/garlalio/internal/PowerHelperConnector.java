/*
 * Runnable with two modes. Mode 0 starts a display helper and then drives it over a local socket;
 * any other mode calls ProjectionSession.notifyIfOpen. Mode 0 opens a one-slot listening socket on
 * loopback, registers a random token for the display callback, and launches the helper either
 * through owner.probe or through owner.autoSupport. It then accepts only a client that presents
 * the token. After a START/READY exchange it posts the display to the main thread. It then sends
 * the session's requested state roughly every 350 ms and applies each reply until the session
 * closes, and finishes with STOP. Whatever the outcome, the finally block unregisters the token,
 * closes the helper monitor and the client, and posts a mode 1 instance to the main handler.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.SystemClock;

import com.garlalio.youtube.ILauncherDisplay;
import com.garlalio.youtube.LauncherDisplayProvider;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class PowerHelperConnector implements Runnable {
    public final int mode;
    public final ProjectionSession owner;
    public PowerHelperConnector(ProjectionSession owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    @Override
    public void run() {
        switch (mode) {
            case 0:
                launchDisplayHelper();
                return;
            default:
                ProjectionSession.notifyIfOpen(owner);
        }
    }
    private void launchDisplayHelper() {
        // This check happens before the try, so a session that is already closed skips the cleanup
        // and the mode 1 post in finally.
        if (owner.closed) {
            return;
        }
        String token = null;
        Socket client = null;
        try {
            // Port 0 lets the system pick a free port with a backlog of 1. try-with-resources
            // closes the listener on every exit path.
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                owner.serverSocket = server;
                if (!owner.closed) {
                    // The 12000 ms accept timeout makes accept throw if no client connects in
                    // time, and the catch below reports that as a helper failure.
                    server.setSoTimeout(12000);
                    // 32 random bytes become a 64-character lowercase hex token. It is the map key
                    // for the display callback and the secret the helper must send back.
                    byte[] secretBytes = new byte[32];
                    new SecureRandom().nextBytes(secretBytes);
                    StringBuilder secret = new StringBuilder(64);
                    for (byte value : secretBytes) {
                        secret.append(String.format(Locale.ROOT, "%02x", value & 0xFF));
                    }
                    token = secret.toString();
                    AtomicReference<ILauncherDisplay> displayRef = new AtomicReference<>();
                    LauncherDisplayProvider.pendingConsumers.put(token, new DisplayCallback(owner, displayRef));
                    ClosedStates.currentStage = 5;
                    ClosedStates.notifyStage(5);
                    // When there is no autoSupport, the helper is launched as a command built from
                    // the chosen port, sourceDir and token; otherwise autoSupport receives the
                    // port and token directly.
                    if (owner.autoSupport == null) {
                        owner.probe.execute(
                                BookmarkStore.buildLaunchCommand(server.getLocalPort(), owner.sourceDir, token),
                                5);
                    } else {
                        owner.autoSupport.startHelper(server.getLocalPort(), token);
                    }
                    ClosedStates.currentStage = 6;
                    ClosedStates.notifyStage(6);
                    // The overall 12 s deadline limits how long connections that fail
                    // authentication can keep the loop accepting.
                    long deadlineMs = SystemClock.elapsedRealtime() + 12000L;
                    while (!owner.closed && SystemClock.elapsedRealtime() < deadlineMs) {
                        Socket candidate = server.accept();
                        // Each candidate gets 1500 ms to send its token, so a silent connection
                        // cannot hold the single accept slot for long.
                        candidate.setSoTimeout(1500);
                        boolean authenticated = false;
                        try {
                            String presented = new DataInputStream(candidate.getInputStream()).readUTF();
                            // MessageDigest.isEqual compares the whole arrays in time that does
                            // not depend on where they first differ.
                            authenticated = MessageDigest.isEqual(
                                    token.getBytes(StandardCharsets.US_ASCII),
                                    presented.getBytes(StandardCharsets.US_ASCII));
                        } catch (Exception ignored) {
                            // Unauthenticated clients must not consume the launch attempt.
                        }
                        if (authenticated) {
                            client = candidate;
                            break;
                        }
                        // A rejected candidate is closed and the loop goes back to accept until
                        // the deadline passes or the session closes.
                        candidate.close();
                    }
                    if (client != null && !owner.closed) {
                        client.setSoTimeout(3000);
                        client.setTcpNoDelay(true);
                        DataInputStream input = new DataInputStream(client.getInputStream());
                        DataOutputStream output = new DataOutputStream(client.getOutputStream());
                        ClosedStates.currentStage = 7;
                        ClosedStates.notifyStage(7);
                        output.writeUTF("START");
                        output.writeUTF(owner.displayPackage);
                        output.flush();
                        // Anything other than READY after START aborts the launch through the
                        // catch below, with the reply summarized in the message.
                        String startReply = input.readUTF();
                        if (!"READY".equals(startReply)) {
                            throw new IllegalStateException("Power helper unavailable; "
                                    + ErrorFormatter.summarizeMessage(startReply));
                        }
                        owner.helperMonitor.lastReplyAt = SystemClock.elapsedRealtime();
                        ILauncherDisplay display = displayRef.get();
                        // displayRef was handed to the callback registered under the token; if it
                        // is still empty once READY arrives, the launch fails.
                        if (display == null) {
                            throw new IllegalStateException("Display helper unavailable");
                        }
                        ClosedStates.currentStage = 8;
                        ClosedStates.notifyStage(8);
                        owner.mainHandler.post(new ActionTask(21, owner, display));
                        while (!owner.closed) {
                            // pendingState is cleared with getAndSet on every pass, so a queued
                            // state is sent at most once, and only while the session is PROJECTED.
                            String requestedState = owner.state;
                            String queuedState = owner.pendingState.getAndSet(null);
                            // Example: while PROJECTED with nothing queued, SCREEN_ON is sent when
                            // panelOffOnStart is false and PING when it is true.
                            if ("PROJECTED".equals(requestedState)) {
                                if (queuedState != null) {
                                    requestedState = queuedState;
                                } else if (!owner.panelOffOnStart) {
                                    requestedState = "SCREEN_ON";
                                } else {
                                    requestedState = "PING";
                                }
                            }
                            if (owner.panelOffOnStart
                                    && "PANEL_OFF".equals(requestedState)) {
                                // With panelOffOnStart set, PANEL_OFF is sent to the helper as
                                // PHONE_PANEL_OFF.
                                requestedState = "PHONE_PANEL_OFF";
                            }
                            switch (requestedState) {
                                case "PHONE_PANEL_OFF":
                                case "SCREEN_ON":
                                case "IDLE":
                                case "PING":
                                case "STOP":
                                case "PAUSE":
                                case "PANEL_OFF":
                                    owner.helperMonitor.lastRequest = requestedState;
                                    break;
                                default:
                                    // An unlisted state is still sent unchanged, but the monitor
                                    // records it as UNKNOWN.
                                    owner.helperMonitor.lastRequest = "UNKNOWN";
                                    break;
                            }
                            output.writeUTF(requestedState);
                            output.flush();
                            String helperReply = input.readUTF();
                            owner.helperMonitor.lastReplyAt = SystemClock.elapsedRealtime();
                            // A reply such as "FALLBACK x" counts as FALLBACK for validation,
                            // while applyState receives the full reply text.
                            String replyKind = helperReply.startsWith("FALLBACK ")
                                    ? "FALLBACK"
                                    : helperReply;
                            if (!replyKind.equals("READY")
                                    && !replyKind.equals("DARK")
                                    && !replyKind.equals("FALLBACK")) {
                                throw new IllegalStateException("Power helper unsupported; "
                                        + ErrorFormatter.summarizeMessage(replyKind));
                            }
                            owner.applyState(helperReply);
                            // The 350 ms wait on closeLatch paces the loop, and it exits early as
                            // soon as the latch is released.
                            if (owner.closeLatch.await(350L, TimeUnit.MILLISECONDS)) {
                                break;
                            }
                        }
                        ClosedStates.currentStage = 9;
                        ClosedStates.notifyStage(9);
                        owner.helperMonitor.lastRequest = "STOP";
                        // A final STOP is sent and its reply is read but not checked; the 3000 ms
                        // read timeout limits this wait.
                        output.writeUTF("STOP");
                        output.flush();
                        input.readUTF();
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions raised after the session has closed, for example from sockets torn down
            // during shutdown, are dropped without a report or a fallback.
            if (!owner.closed) {
                ClosedStates.notifyStage(10);
                // Only when the diagnostics preference is enabled and the monitor is still open is
                // event 37 sent twice, with a wait of up to 250 ms on wakeLatch between the two
                // sends.
                if (owner.helperMonitor.context.getSharedPreferences("diagnostics", Context.MODE_PRIVATE)
                        .getBoolean("enabled", false) && !owner.helperMonitor.closed) {
                    owner.helperMonitor.sendEvent(37);
                    try {
                        owner.helperMonitor.wakeLatch.await(250L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    owner.helperMonitor.sendEvent(37);
                }
                DiagnosticsReporter.reportException(ErrorCode.POWER_HELPER_FAILED, e);
                // After a failure, the session is moved to the FALLBACK state.
                owner.applyState("FALLBACK");
            }
        } finally {
            owner.helperMonitor.close();
            if (token != null) {
                // The token is removed so the pending display callback does not outlive this
                // attempt.
                LauncherDisplayProvider.pendingConsumers.remove(token);
            }
            // Posting mode 1 runs notifyIfOpen on the main thread after every attempt that got
            // past the initial closed check.
            owner.mainHandler.post(new PowerHelperConnector(owner, 1));
            owner.serverSocket = null;
            if (client != null) {
                try {
                    client.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
