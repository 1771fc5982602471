/*
 * Tells the Android Auto host to launch LauncherDemoCarActivity, running the integrity check each
 * time the host asks.
 */
package com.garlalio.youtube;

import com.garlalio.internal.AppIntegrityChecker;
import com.google.android.apps.auto.sdk.CarActivityService;

public final class LauncherDemoCarService extends CarActivityService {
    @Override
    public final Class getCarActivity() {
        AppIntegrityChecker.enforceIntegrity(this);
        return LauncherDemoCarActivity.class;
    }
}
