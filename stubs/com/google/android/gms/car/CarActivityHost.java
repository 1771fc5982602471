// Stands in for com.google.android.gms.car.CarActivityHost of the car projection services (not
// served): the host that runs a projected car activity and starts others on the car screen.
package com.google.android.gms.car;

import android.content.Intent;

public interface CarActivityHost {
    void startCarProjectionActivity(Intent intent);

    /** Ends the car activity this host runs. */
    void finishCarActivity();
}
