/*
 * Forwards each ProjectionEngine callback to the service's main handler together with the session
 * number it was made for, so none of the work runs on the engine's threads. Video config and touch
 * share VideoReadyTask, told apart by the last argument (1 and 0). Focus changes share
 * AudioFocusTask (1 video, 0 audio), and closing goes to DispatchRunnable2 with kind 4.
 */
package com.garlalio.internal;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

import java.io.IOException;

/**
 * Receives the engine's events for one session on the engine's threads and posts each to the
 * service's main handler; the posted tasks drop themselves once the session is no longer current.
 */
public final class ProjectionListener implements ProjectionEngine.Callback {
    public final DirectProjectionService service;
    /**
     * Compared with service.sessionGeneration when a posted task runs, so events from an older
     * session are dropped.
     */
    public final int session;

    public ProjectionListener(DirectProjectionService service, int session) {
        this.service = service;
        this.session = session;
    }

    @Override
    public void videoConfig(int width, int height, int flags) {
        service.handler.post(new VideoReadyTask(this, session, width, height, flags, 1));
    }

    @Override
    public void touch(int x, int y, int action) {
        service.handler.post(new VideoReadyTask(this, session, x, y, action, 0));
    }

    @Override
    public void videoFocus(boolean focused) {
        service.handler.post(new AudioFocusTask(session, 1, this, focused));
    }

    @Override
    public void audioFocus(boolean released) {
        service.handler.post(new AudioFocusTask(session, 0, this, released));
    }

    @Override
    public void audioStart(int sampleRate, int channels) {
        service.handler.post(new ProjectionRestartTask(this, session, sampleRate, channels));
    }

    @Override
    public void carBluetooth(String address) {
        service.handler.post(() -> {
            BluetoothStateMonitor monitor = service.usbSession;
            // The car's Bluetooth address goes to the USB session's delay timer before its check
            // starts again; with no USB session it is ignored.
            if (session == service.sessionGeneration && monitor != null) {
                monitor.delayTimer.deviceAddress = address;
                monitor.start();
            }
        });
    }

    @Override
    public void state(String state) {
        service.handler.post(() -> {
            if (session == service.sessionGeneration) {
                // Stored under "state" in the service's preferences only while this session is
                // still current.
                service.getPrefs().edit().putString("state", state).apply();
            }
        });
    }

    @Override
    public void closed(IOException error) {
        service.handler.post(new DispatchRunnable2(this, session, error, 4));
    }
}
