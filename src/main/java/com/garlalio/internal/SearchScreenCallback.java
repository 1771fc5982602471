/*
 * Routes car search-screen input to the browser. When a dashboard helper is active, the helper
 * gets the text; otherwise the text is treated as a URL, handled differently in car mode.
 * Submitting also pops the search screen, while text changes only update stored state.
 */
package com.garlalio.internal;

import androidx.car.app.ScreenManager;
import androidx.car.app.model.SearchTemplate;

public final class SearchScreenCallback implements SearchTemplate.SearchCallback {
    public final CarSearchScreen screen;

    public SearchScreenCallback(CarSearchScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onSearchSubmitted(String query) {
        CarSearchScreen screen = this.screen;
        BrowserController2 player = screen.host.projected;
        BrowserController dashboard = player.playerView;
        // An active helper takes the query before car mode is considered. If the helper is active
        // but getActiveHelper returns null, nothing is submitted, yet the screen still pops.
        if (dashboard != null && dashboard.isHelperActive()) {
            if (dashboard.getActiveHelper() != null) {
                dashboard.getActiveHelper().submitText(query);
            }
        } else if (player.carMode) {
            // In car mode the dashboard loads the page when it is present; otherwise the player
            // loads the URL itself.
            if (dashboard != null) {
                dashboard.loadWebPage(query);
            } else {
                player.loadUrl(query);
            }
        } else {
            player.loadUrl(query);
        }
        screen.getCarContext().getCarService(ScreenManager.class).pop();
    }

    @Override
    public final void onSearchTextChanged(String text) {
        CarSearchScreen screen = this.screen;
        BrowserController2 player = screen.host.projected;
        BrowserController dashboard = player.playerView;
        if (dashboard != null && dashboard.isHelperActive()) {
            if (dashboard.getActiveHelper() != null) {
                dashboard.getActiveHelper().updateText(text);
            }
        } else if (player.carMode) {
            // Null text is stored as an empty string.
            String safeText = text != null ? text : "";
            player.pendingCarUrl = safeText;
        } else {
            String safeText2 = text != null ? text : "";
            player.currentUrl = safeText2;
        }
    }
}
