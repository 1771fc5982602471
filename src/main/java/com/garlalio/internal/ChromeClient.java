package com.garlalio.internal;

import android.content.Context;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import com.garlalio.youtube.MapsPanelView;

/**
 * Chrome client of the Maps panel: a page's location request is kept pending on the panel. It is
 * granted at once for a Maps page that was allowed before (and while the app holds a location
 * permission), refused for other pages or a Maps host declined in this session, and otherwise
 * waits for the locate button (MapsPanelView.enableLocation).
 */
public final class ChromeClient extends WebChromeClient {
    public final MapsPanelView panel;
    public final Context context;

    public ChromeClient(MapsPanelView panel, Context context) {
        this.panel = panel;
        this.context = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        panel.dismissGeoPrompt(false);
        if (!MapsPanelView.isMapsUrl(origin)) {
            callback.invoke(origin, false, false);
            return;
        }
        String key = MapsPanelView.locationAllowedKey(origin);
        if (panel.allowedKeys.contains(key)) {
            callback.invoke(origin, false, false);
            return;
        }
        panel.geoCallback = callback;
        panel.geoOrigin = origin;
        panel.geoPending = true;
        if (panel.prefs.getBoolean(key, false) && MapsPanelView.hasLocationPermission(context)) {
            panel.refreshLocation();
        }
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        panel.dismissGeoPrompt(false);
    }
}
