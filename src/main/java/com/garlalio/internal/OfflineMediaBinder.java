/*
 * A Binder that carries a reference to an OfflineMediaService, so code holding the binder can
 * reach that service object directly.
 */
package com.garlalio.internal;

import android.os.Binder;

import com.garlalio.youtube.OfflineMediaService;

public final class OfflineMediaBinder extends Binder {
    public final OfflineMediaService service;

    public OfflineMediaBinder(OfflineMediaService offlineMediaService) {
        super();
        this.service = offlineMediaService;
    }
}
