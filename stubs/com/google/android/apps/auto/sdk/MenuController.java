// Stands in for com.google.android.apps.auto.sdk.MenuController of the Android Auto SDK (not
// served): the car screen's menu button of a car activity. The car host's UI is not rebuilt
// here, so the call has no effect of its own.
package com.google.android.apps.auto.sdk;

public class MenuController {
    public void hideMenuButton() {}
}
