package com.garlalio.youtube;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class MapsFollowService extends Service {
    public FollowLocationListener follower;

    @Override
    public void onCreate() {
        super.onCreate();
        follower = new FollowLocationListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns the listener's result unchanged, so the listener decides the restart behaviour.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return follower.handleStartCommand(intent);
    }

    @Override
    public void onDestroy() {
        if (follower != null) {
            // Stops the listener when the service is destroyed.
            follower.stop();
        }
        super.onDestroy();
    }
}
