/*
 * Names six feature groups and ties each one to the classes listed for it, one or two classes per
 * group, in declaration order.
 */
package com.garlalio.internal;

import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.CarViewFullscreenCarActivity;
import com.garlalio.youtube.CarViewProjectionService;
import com.garlalio.youtube.FollowingDistanceCarService;
import com.garlalio.youtube.FollowingDistanceEntryActivity;
import com.garlalio.youtube.LauncherDemoCarService;
import com.garlalio.youtube.LauncherFullscreenService;
import com.garlalio.youtube.OfflineMediaActivity;
import com.garlalio.youtube.OfflineMediaCarService;

public enum ServiceFeature {
    CARVIEW(new Class[]{CarViewCarService.class}),
    FULLSCREEN(new Class[]{CarViewProjectionService.class, CarViewFullscreenCarActivity.class}),
    DUOSCREEN(new Class[]{LauncherDemoCarService.class}),
    FULLDUO(new Class[]{LauncherFullscreenService.class}),
    OFFLINE(new Class[]{OfflineMediaCarService.class, OfflineMediaActivity.class}),
    DISTANCE(new Class[]{FollowingDistanceCarService.class, FollowingDistanceEntryActivity.class});
    
    /**
     * Classes appear in the order listed: FULLSCREEN, OFFLINE and DISTANCE have two each, and the
     * other groups have one.
     */
    public final Class[] serviceClasses;

    private ServiceFeature(Class... clsArr) {
        this.serviceClasses = clsArr;
    }
}
