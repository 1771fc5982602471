package com.garlalio.internal;

import android.widget.Button;

import java.util.function.IntConsumer;

/**
 * The choice made in one of CarBrowserActivity's option menus: with qualities it is the video
 * resolution at that index, without them the video fit mode; button shows the new value.
 */
public final class SelectionListener implements IntConsumer {
    public final CarBrowserActivity activity;
    public final String[] qualities;
    public final Button button;

    public SelectionListener(CarBrowserActivity activity, Button button) {
        this(activity, null, button);
    }

    public SelectionListener(CarBrowserActivity activity, String[] qualities, Button button) {
        this.activity = activity;
        this.qualities = qualities;
        this.button = button;
    }

    @Override
    public final void accept(int index) {
        if (qualities != null) {
            CarBrowserActivity.forwardOptionChoice(activity, qualities, button, index);
        } else {
            CarBrowserActivity.forwardUpdateButton(activity, button, index);
        }
    }
}
