// Stands in for com.google.android.apps.auto.sdk.StatusBarController of the Android Auto SDK (not
// served): the car status bar above a car activity.
package com.google.android.apps.auto.sdk;

public class StatusBarController {
    private boolean appHeaderVisible = true;

    public void hideAppHeader() {
        appHeaderVisible = false;
    }

    public boolean isAppHeaderVisible() {
        return appHeaderVisible;
    }
}
