/*
 * Gives the car host the activity class to show, after running
 * AppIntegrityChecker.enforceIntegrity on each request.
 */
package com.garlalio.youtube;

import com.garlalio.internal.AppIntegrityChecker;
import com.google.android.apps.auto.sdk.CarActivityService;

public final class FollowingDistanceCarService extends CarActivityService{@Override public Class getCarActivity(){AppIntegrityChecker.enforceIntegrity(this);return FollowingDistanceCarActivity.class;}}
