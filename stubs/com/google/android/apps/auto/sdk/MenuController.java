// Stands in for com.google.android.apps.auto.sdk.MenuController of the Android Auto SDK (not
// served): the car screen's menu button of a car activity.
package com.google.android.apps.auto.sdk;

public class MenuController {
    private boolean menuButtonVisible = true;

    public void hideMenuButton() {
        menuButtonVisible = false;
    }

    public boolean isMenuButtonVisible() {
        return menuButtonVisible;
    }
}
