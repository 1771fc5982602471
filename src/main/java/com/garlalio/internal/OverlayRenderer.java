package com.garlalio.internal;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;
import android.view.View;

import androidx.car.app.SurfaceContainer;

import com.garlalio.youtube.PlayerOverlay;

/**
 * Draws a view tree on a surface (the car host's, or an encoder's input): a virtual display on the
 * surface shows a Presentation whose content is host. A new surface of an existing display only
 * resizes it; when the display is (re)created, onReady runs so the owner can fill host. Runs on the
 * main thread. host keeps its children inside the content area of areas (state).
 */
public final class OverlayRenderer {
    public final Context context;
    public final Runnable onReady;
    public final SurfaceAreas areas = new SurfaceAreas();
    /** The content area applied to host (LayoutChangeListener2 kind 4 re-applies it after layout). */
    public final Rect state = areas.contentArea;
    public Surface surface;
    public Point surfaceSize;
    public VirtualDisplay virtualDisplay;
    public Presentation presentation;
    public HomeView host;
    /** The view drawn on the surface (touch target, invalidated each encoder frame). */
    public View view;
    public InputInjector inputInjector;
    /** An open dialog over the launcher, or null. */
    public Object activeDialog;
    public PlayerOverlay playerOverlay;
    public LauncherView launcherView;

    public OverlayRenderer(Context context, Runnable onReady) {
        this.context = context;
        this.onReady = onReady;
        areas.listener = this::applyState;
    }

    public final void attachSurface(SurfaceContainer container) {
        Surface target = container.getSurface();
        if (target == null) {
            return;
        }
        surface = target;
        surfaceSize = new Point(container.getWidth(), container.getHeight());
        if (virtualDisplay != null) {
            virtualDisplay.resize(container.getWidth(), container.getHeight(), container.getDpi());
            virtualDisplay.setSurface(target);
            host.setVisibility(View.VISIBLE);
            areas.update(surfaceSize);
            return;
        }
        VirtualDisplay display = context.getSystemService(DisplayManager.class).createVirtualDisplay("CarView overlay",
                container.getWidth(), container.getHeight(), container.getDpi(), target,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION);
        if (display == null) {
            throw new IllegalStateException("No virtual display for the surface");
        }
        virtualDisplay = display;
        presentation = new Presentation(context, display.getDisplay());
        host = new HomeView(presentation.getContext());
        host.addOnLayoutChangeListener(new LayoutChangeListener2(this, 4));
        presentation.setContentView(host);
        presentation.show();
        view = host;
        inputInjector = new InputInjector(host);
        areas.update(surfaceSize);
        onReady.run();
    }

    public final void applyState() {
        if (host != null) {
            host.applyState(state);
        }
    }

    /** Ends the touch in progress. */
    public final void clear() {
        if (inputInjector != null) {
            inputInjector.cancelGesture();
        }
    }

    /** The surface is going away: no touch stays down and nothing is drawn until the next attach. */
    public final void stopRendering() {
        clear();
        if (host != null) {
            host.setVisibility(View.INVISIBLE);
        }
    }

    /** The screen stopped: the player layer is closed and rendering stops. */
    public final void pause() {
        if (playerOverlay != null) {
            playerOverlay.dismiss();
        }
        stopRendering();
    }

    /** Tears down the presentation and the display; the next attachSurface builds them again. */
    public final void close() {
        clear();
        Presentation shown = presentation;
        presentation = null;
        if (shown != null) {
            shown.dismiss();
        }
        VirtualDisplay display = virtualDisplay;
        virtualDisplay = null;
        if (display != null) {
            display.release();
        }
        host = null;
        view = null;
        inputInjector = null;
        activeDialog = null;
        launcherView = null;
        surface = null;
    }
}
