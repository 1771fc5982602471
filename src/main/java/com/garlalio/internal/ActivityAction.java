package com.garlalio.internal;

import com.garlalio.youtube.MainActivity;

import java.util.function.Consumer;

/**
 * Text and address choices of MainActivity's overlays: 0 an address picked in the launcher,
 * 1 search text being typed, 2 search text submitted, 3 a bookmark picked.
 */
public final class ActivityAction implements Consumer<String> {
    public final MainActivity activity;
    public final int kind;

    public ActivityAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(String text) {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                a.removeBrowserOverlay();
                a.enterBrowserMode();
                a.loadBrowserUrl(text);
                break;
            case 1:
                a.addressField.setText(text);
                break;
            case 2:
                // As the address field's own "go": the browser loads an address, the player a
                // video address or a search.
                a.removeSearchOverlay();
                a.addressField.setText(text);
                if (a.webBrowserMode) a.loadBrowserUrl(text);
                else a.loadYoutubeUrl(Preconditions2.normalizeUrl(text), false);
                break;
            default:
                a.removePageInfoPanel();
                a.loadBrowserUrl(text);
                break;
        }
    }
}
