package com.garlalio.internal;

import android.content.SharedPreferences;

/**
 * Remembers the browser's last page ("last_url" of the browser preferences), so that going back to
 * the browser reopens it.
 */
public final class UrlResolver {
    public final SharedPreferences prefs;
    public String lastUrl;

    public UrlResolver(SharedPreferences prefs) {
        this.prefs = prefs;
        this.lastUrl = prefs.getString("last_url", "https://www.google.com/");
    }

    /** Records a page that finished loading; only web pages are kept. */
    public void save(String url) {
        if (url == null || !(url.startsWith("https://") || url.startsWith("http://"))) return;
        lastUrl = url;
        prefs.edit().putString("last_url", url).apply();
    }

    /** The page to reopen, or null when the browser already shows it. */
    public String resolve(String currentUrl) {
        String url = prefs.getString("last_url", lastUrl);
        return url == null || url.isEmpty() || url.equals(currentUrl) ? null : url;
    }
}
