package com.garlalio.youtube;

/**
 * MainActivity as the activity of the FULLSCREEN feature (ServiceFeature), for the car display: a
 * component of its own, so LauncherState turns it on and off together with CarViewProjectionService.
 * On an external display MainActivity follows the car's auto-fullscreen setting.
 */
public final class CarViewFullscreenCarActivity extends MainActivity {
}
