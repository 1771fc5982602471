/*
 * Car App Library entry point: session creation and host validation each run the integrity check
 * first, then return a new CarSession or a validator from HostValidatorFactory.
 */
package com.garlalio.youtube;

import androidx.car.app.CarAppService;
import androidx.car.app.Session;
import androidx.car.app.SessionInfo;
import androidx.car.app.validation.HostValidator;

import com.garlalio.internal.AppIntegrityChecker;
import com.garlalio.internal.CarSession;
import com.garlalio.internal.HostValidatorFactory;

public final class LauncherFullscreenService extends CarAppService {
    @Override // androidx.car.app.CarAppService
    public final Session onCreateSession(SessionInfo sessionInfo) {
        AppIntegrityChecker.enforceIntegrity(this);
        return new CarSession();
    }

    @Override // androidx.car.app.CarAppService
    public final HostValidator createHostValidator() {
        AppIntegrityChecker.enforceIntegrity(this);
        return HostValidatorFactory.create(this);
    }
}
