/*
 * Routes clicks on the map settings screen by action code. Code 0 launches the alert activity,
 * code 1 reports the alert status, and any other code pushes the issues screen.
 */
package com.garlalio.internal;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

/**
 * Click listener cho các nút của VietMapSettingsScreen.
 */
public final class CarScreenClickListener implements OnClickListener {
    public final int action;
    public final VietMapSettingsScreen carScreen;

    public CarScreenClickListener(VietMapSettingsScreen s, int action) {
        this.action = action;
        this.carScreen = s;
    }

    @Override
    public void onClick() {
        switch (action) {
            case 0:
                LayoutOwner.launchAlertActivity(carScreen.getCarContext());
                break;
            case 1:
                LayoutOwner.notifyAlertStatus(carScreen.getCarContext());
                break;
            default: {
                // The issues screen reuses the settings screen's provider. It is pushed through
                // the ScreenManager car service obtained from the context, not through the
                // screen's own getScreenManager.
                VietmapIssuesScreen issuesScreen = new VietmapIssuesScreen(carScreen.provider, carScreen.getCarContext());
                carScreen.getCarContext().getCarService(ScreenManager.class).push(issuesScreen);
                break;
            }
        }
    }
}
