/*
 * Routes clicks on the guidance screen's menu by the action code given at construction. Code 0
 * opens notification-listener settings and code 1 opens the app details settings.
 */
package com.garlalio.internal;

import androidx.car.app.model.OnClickListener;

/**
 * Click listener cho menu của MapsGuidanceScreen.
 */
public final class CarMenuClickListener implements OnClickListener {
    public final int action;
    public final MapsGuidanceScreen s;

    public CarMenuClickListener(MapsGuidanceScreen s, int action) {
        this.action = action;
        this.s = s;
    }

    @Override
    public void onClick() {
        switch (action) {
            case 0:
                SetupHelper.openNotificationListenerSettings(s.getCarContext());
                break;
            case 1:
                SetupHelper.openAppDetailsSettings(s.getCarContext());
                break;
            // Every value other than 0 or 1 ends up here and pushes the size screen onto the
            // guidance screen's stack.
            default:
                MapGuidanceSizeScreen sub = new MapGuidanceSizeScreen(s,
                        s.getCarContext());
                s.getScreenManager().push(sub);
                break;
        }
    }
}
