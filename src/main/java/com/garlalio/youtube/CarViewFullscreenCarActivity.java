package com.garlalio.youtube;

import com.garlalio.internal.CarBrowserActivity;

/**
 * The car browser as the car activity of the FULLSCREEN feature (ServiceFeature): a component of
 * its own, so LauncherState turns it on and off with CarViewProjectionService.
 */
public final class CarViewFullscreenCarActivity extends CarBrowserActivity {
}
