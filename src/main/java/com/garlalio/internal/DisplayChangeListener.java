/*
 * Resizes the mirror service whenever display 0 changes: it reads that display's real size and
 * passes it to resizeDisplay. Additions and removals of displays are ignored.
 */
package com.garlalio.internal;

import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;

import com.garlalio.youtube.LauncherMirrorService;

public final class DisplayChangeListener implements DisplayManager.DisplayListener
{
    public final LauncherMirrorService service;
    public DisplayChangeListener(final LauncherMirrorService serviceToUse) {
        service=serviceToUse;
    }
    @Override public final void onDisplayAdded(final int displayId) {
    }
    @Override
    public final void onDisplayChanged(final int displayId)
    {
        /* Only the default display is handled, and only below Android 14 */
        if(displayId==0&&Build.VERSION.SDK_INT<34) {
            final LauncherMirrorService self=LauncherMirrorService.instance; /* Value is unused */
            final Point displaySize=new Point();
            final LauncherMirrorService service=this.service;
            // getRealSize gives the full display size, with no system decoration subtracted.
            service.getSystemService(DisplayManager.class).getDisplay(0).getRealSize(displaySize);
            service.resizeDisplay(displaySize.x,displaySize.y);
        }
    }
    @Override public final void onDisplayRemoved(final int displayId) {
    }
}
