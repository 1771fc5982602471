package com.garlalio.internal;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.RemoteException;
import android.view.Surface;

import com.garlalio.youtube.ILauncherDisplay;

/**
 * One pane's virtual display rendering into a Surface: created through the shell-side helper
 * (remote) when one is bound, else a local VirtualDisplay owned by this app (display).
 */
public final class SecondaryDisplay {
    public final ILauncherDisplay remote;
    public final VirtualDisplay display;
    public final int displayId;
    public int width;
    public int height;

    public SecondaryDisplay(Context context, ILauncherDisplay remote, int slot, int width, int height, Surface surface) {
        this.remote = remote;
        this.width = width;
        this.height = height;
        if (remote != null) {
            display = null;
            try {
                displayId = remote.create(slot, width, height, surface);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        } else {
            display = context.getSystemService(DisplayManager.class).createVirtualDisplay("CVA Duoscreen " + (slot + 1),
                    width, height, 160, surface, DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY);
            if (display == null) {
                throw new IllegalStateException("Display unavailable");
            }
            displayId = display.getDisplay().getDisplayId();
        }
    }

    public void setDensity(int dpi) {
        try {
            if (remote != null) {
                remote.setDensity(displayId, dpi);
            } else {
                display.resize(width, height, dpi);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException("Display density update failed", e);
        }
    }

    /** Resizes the display, then applies the density at the new size. */
    public void resize2(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        try {
            if (remote != null) {
                remote.resize(displayId, width, height);
            }
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
        setDensity(dpi);
    }
}
