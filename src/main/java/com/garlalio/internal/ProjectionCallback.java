package com.garlalio.internal;

import android.media.projection.MediaProjection;

import com.garlalio.youtube.LauncherMirrorService;

/** Ends the mirror service when the system (or the user) stops its screen capture. */
public final class ProjectionCallback extends MediaProjection.Callback {
    public final LauncherMirrorService service;

    public ProjectionCallback(LauncherMirrorService service) {
        this.service = service;
    }

    @Override
    public void onStop() {
        service.releaseResources();
        service.stopSelf();
    }
}
