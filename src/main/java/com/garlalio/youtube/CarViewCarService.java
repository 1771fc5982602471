package com.garlalio.youtube;

import com.garlalio.internal.AppIntegrityChecker;
import com.google.android.apps.auto.sdk.CarActivityService;

/**
 * Car service of the carview browser: hands the car host the browser's car activity, after the
 * integrity check.
 */
public final class CarViewCarService extends CarActivityService {
    @Override
    public final Class getCarActivity() {
        AppIntegrityChecker.enforceIntegrity(this);
        return CarViewCarActivity.class;
    }
}
