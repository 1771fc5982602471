// Stands in for com.google.android.apps.auto.sdk.CarUiController of the Android Auto SDK (not
// served): the car screen's status bar, menu and search controllers of one car activity.
package com.google.android.apps.auto.sdk;

public class CarUiController {
    private final StatusBarController statusBarController = new StatusBarController();
    private final MenuController menuController = new MenuController();
    private final SearchController searchController = new SearchController();

    public StatusBarController getStatusBarController() {
        return statusBarController;
    }

    public MenuController getMenuController() {
        return menuController;
    }

    public SearchController getSearchController() {
        return searchController;
    }
}
