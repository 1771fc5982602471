// Stands in for com.google.android.apps.auto.sdk.StatusBarController of the Android Auto SDK (not
// served): the car status bar above a car activity. The car host's UI is not rebuilt here, so
// the call has no effect of its own.
package com.google.android.apps.auto.sdk;

public class StatusBarController {
    public void hideAppHeader() {}
}
