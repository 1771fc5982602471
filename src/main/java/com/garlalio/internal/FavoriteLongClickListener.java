package com.garlalio.internal;

import android.view.View;

import com.garlalio.youtube.DuoLauncherLayout;

/** A long press on a quick-menu app pins it to, or unpins it from, the favourites. */
public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final DuoLauncherLayout layout;
    public final ServiceInfo2 app;
    public final int kind;

    public FavoriteLongClickListener(DuoLauncherLayout layout, ServiceInfo2 app, int kind) {
        this.layout = layout;
        this.app = app;
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        layout.toggleFavorite(app);
        return true;
    }
}
