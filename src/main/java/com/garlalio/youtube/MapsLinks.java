package com.garlalio.youtube;

import android.net.Uri;

/** The Maps URL tests, apart from MapsPanelView so that using them does not load the panel. */
public final class MapsLinks {
    public static boolean isGoogleHttpsUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getUserInfo() != null) return false;
        int port = uri.getPort();
        if (port != -1 && port != 443) return false;
        String host = uri.getHost();
        return "www.google.com".equalsIgnoreCase(host)
                || "maps.google.com".equalsIgnoreCase(host)
                || "consent.google.com".equalsIgnoreCase(host);
    }

    /**
     * Same as isGoogleHttpsUrl except that the consent host is excluded.
     */
    public static boolean isMapsUrl(String url) {
        if (!isGoogleHttpsUrl(url)) return false;
        String host = Uri.parse(url).getHost();
        return "www.google.com".equalsIgnoreCase(host) || "maps.google.com".equalsIgnoreCase(host);
    }
}
