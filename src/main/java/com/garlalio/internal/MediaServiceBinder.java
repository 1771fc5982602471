/*
 * A Binder that carries a CarViewMediaService reference for a local client to read.
 */
package com.garlalio.internal;

import android.os.Binder;

import com.garlalio.youtube.CarViewMediaService;

public final class MediaServiceBinder extends Binder {
    public final CarViewMediaService service;

    public MediaServiceBinder(CarViewMediaService carViewMediaService) {
        this.service = carViewMediaService;
    }
}
