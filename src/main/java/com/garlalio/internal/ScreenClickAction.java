/*
 * A car-app click listener with two actions chosen by the constructor's int. Action 0 clears the
 * screen's init error, registers the screen again as the surface callback and invalidates it so
 * its template is rebuilt. Any other value pushes the fullscreen help screen.
 */
package com.garlalio.internal;

import androidx.car.app.AppManager;
import androidx.car.app.model.OnClickListener;

public final class ScreenClickAction implements OnClickListener {
  public final int action;
  public final VirtualDisplayScreen screen;

  public ScreenClickAction(VirtualDisplayScreen screen, int i) {
    this.action = i;
    this.screen = screen;
  }

  @Override
  public final void onClick() {
    switch (this.action) {
      case 0: {
        VirtualDisplayScreen activity = this.screen;
        activity.initError = null;
        activity.getCarContext().getCarService(AppManager.class).setSurfaceCallback(activity);
        activity.invalidate();
        return;
      }
    }
    VirtualDisplayScreen activity = this.screen;
    // The help screen is not pushed while the screen is paused.
    if (!activity.isPaused) {
      activity.getScreenManager().push(new FullscreenHelpScreen(activity, activity.getCarContext()));
    }
  }
}
