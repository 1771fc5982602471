// Stands in for com.google.android.apps.auto.sdk.CarActivityService of the Android Auto SDK for
// projected car activities, which no registry serves: the car service that names the car activity
// the projection host runs. Members: those the app calls or overrides.
package com.google.android.apps.auto.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class CarActivityService extends Service {
    public abstract Class getCarActivity();

    // The projection host's binder protocol is not part of this stand-in.
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
