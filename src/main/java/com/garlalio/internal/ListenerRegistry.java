package com.garlalio.internal;

import android.net.Uri;

import com.garlalio.youtube.MapsPanelView;

/**
 * What the Maps panel's page shows, from its URL: current is the place or route page (null on the
 * plain map, where the location script may recenter), listener the route being followed.
 */
public final class ListenerRegistry {
    public String current;
    public String listener;

    public void update(String url) {
        String path = MapsPanelView.isMapsUrl(url) ? Uri.parse(url).getPath() : null;
        listener = path != null && path.startsWith("/maps/dir/") ? url : null;
        current = listener != null || (path != null && path.startsWith("/maps/place/")) ? url : null;
    }
}
