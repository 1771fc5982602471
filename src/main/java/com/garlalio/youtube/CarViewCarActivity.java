package com.garlalio.youtube;

import com.garlalio.internal.CarBrowserActivity;

/**
 * The carview browser as the car activity of CarViewCarService (the CARVIEW entry screen).
 */
public final class CarViewCarActivity extends CarBrowserActivity {
}
