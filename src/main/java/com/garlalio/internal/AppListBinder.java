package com.garlalio.internal;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garlalio.youtube.DuoLauncherLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

/**
 * Fills the app picker page with the apps BackgroundTask loaded (on the UI thread): one button per
 * app, its view mapped to the accent-stripped label that AppSearchFilter matches, then the filter
 * lays them out for the current query. A tap hands the app to the picker's consumer.
 */
public final class AppListBinder implements Runnable {
    public final DuoLauncherLayout layout;
    public final LinearLayout page;
    public final ArrayList apps;
    public final Consumer onPicked;
    public final HashMap icons;
    public final LinkedHashMap entries;
    public final AppSearchFilter filter;
    public final String[] query;

    public AppListBinder(DuoLauncherLayout layout, LinearLayout page, ArrayList apps, Consumer onPicked, HashMap icons,
            LinkedHashMap entries, AppSearchFilter filter, String[] query, int kind) {
        this.layout = layout;
        this.page = page;
        this.apps = apps;
        this.onPicked = onPicked;
        this.icons = icons;
        this.entries = entries;
        this.filter = filter;
        this.query = query;
    }

    @Override
    public final void run() {
        // The page may have been closed or replaced while the apps loaded.
        if (layout.destroyed || layout.detailLayout != page) {
            return;
        }
        entries.clear();
        int size = layout.dp(24);
        for (Object item : apps) {
            ServiceInfo2 app = (ServiceInfo2) item;
            // ServiceInfo2.packageName holds the label (CarViewPrefs.queryLaunchableApps).
            String label = app.packageName;
            Button button = layout.makeButton(label, () -> onPicked.accept(app));
            Drawable icon = (Drawable) icons.get(app);
            if (icon != null) {
                icon.setBounds(0, 0, size, size);
                button.setCompoundDrawablesRelative(icon, null, null, null);
            }
            entries.put(button, CarViewPrefs.stripAccents(label));
        }
        filter.accept(query[0]);
    }
}
