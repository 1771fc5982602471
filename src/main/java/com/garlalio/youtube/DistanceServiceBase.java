package com.garlalio.youtube;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the following-distance service, which the app keeps disabled: it measures nothing
 * itself and cannot be bound. state is its run state, 0 while stopped.
 */
public abstract class DistanceServiceBase extends Service {
    public static int state;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
