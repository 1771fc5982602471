package com.garlalio.internal;

/**
 * What a car screen lets its map page do: open a directions URL on the phone, start car
 * navigation for a plain driving route, return to the app's main screen, and tell whether the
 * screen is showing.
 */
public interface MapView {
    void openRoute(String url);

    void startNavigation(String url);

    void launchMainActivity();

    boolean isVisible();
}
