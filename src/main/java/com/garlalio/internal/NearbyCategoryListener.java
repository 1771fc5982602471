package com.garlalio.internal;

import android.view.View;
import android.widget.TextView;

import com.garlalio.youtube.MapsPanelView;

/**
 * A category button of the Maps panel's "nearby" list (index into its labels): closes the list
 * and searches the map for the category as the button shows it.
 */
public final class NearbyCategoryListener implements View.OnClickListener {
    public final MapsPanelView panel;
    public final int index;
    public final int kind;

    public NearbyCategoryListener(MapsPanelView panel, int index, int kind) {
        this.panel = panel;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        panel.removeScrollOverlay();
        panel.navigateTo(((TextView) v).getText().toString(), false);
    }
}
