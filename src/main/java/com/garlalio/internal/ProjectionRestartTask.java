/*
 * Rebuilds the service's input channel for a new width and height. It does so only if the service
 * is still in the session generation captured when the task was made and its engine is set. In
 * that case it closes any previous AudioFocusController, marks audio_state as WAITING in the
 * service prefs, and installs a fresh controller.
 */
package com.garlalio.internal;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

public final class ProjectionRestartTask implements Runnable {
    /**
     * Compared with service.sessionGeneration at run time; for example, a task made for generation
     * 5 does nothing once the service has moved to 6.
     */
    public final int expectedId;
    public final int height;
    public final ProjectionListener owner;
    public final int width;

    public ProjectionRestartTask(ProjectionListener projectionListener, int i, int i2, int i3) {
        this.owner = projectionListener;
        this.expectedId = i;
        this.width = i2;
        this.height = i3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProjectionListener projectionListener = this.owner;
        int i = this.expectedId;
        int i2 = this.width;
        int i3 = this.height;
        // Ignore stale requests from an earlier session
        if (i != projectionListener.service.sessionGeneration || projectionListener.service.engine == null) {
            return;
        }
        // The previous controller is closed before the field is overwritten, since after that
        // nothing here holds a reference to it.
        AudioFocusController audioFocusController = projectionListener.service.inputChannel;
        if (audioFocusController != null) {
            audioFocusController.close();
        }
        projectionListener.service.getPrefs().edit().putString("audio_state", "WAITING").apply();
        DirectProjectionService directProjectionService = projectionListener.service;
        ProjectionEngine projectionEngine = directProjectionService.engine;
        DirectProjectionService directProjectionService2 = projectionListener.service;
        directProjectionService.inputChannel = new AudioFocusController(directProjectionService, projectionEngine, i2, i3, new ProjectionCallback2(directProjectionService2, 3));
    }
}
