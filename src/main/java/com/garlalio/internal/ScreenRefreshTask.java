/*
 * Runnable posted by the dual launcher layout to act on one app: mode 0 toggles its favorite state
 * and closes the overlay, other modes open it in a pane. Opening looks the app up again among
 * launchable apps by component, then closes the overlay when a visible pane already shows it,
 * assigns it straight to the single pane, or offers a menu of visible panes to choose from.
 */
package com.garlalio.internal;

import android.widget.LinearLayout;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;

public final class ScreenRefreshTask implements Runnable {
    public final int mode;
    public final DuoLauncherLayout host;
    public final ServiceInfo2 target;

    public ScreenRefreshTask(DuoLauncherLayout duoLauncherLayout, ServiceInfo2 serviceInfo2, int i) {
        this.mode = i;
        this.host = duoLauncherLayout;
        this.target = serviceInfo2;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        DuoLauncherLayout host = this.host;
        ServiceInfo2 target = this.target;
        switch (mode) {
            case 0:
                host.toggleFavorite(target);
                host.closeOverlay();
                return;
            default:
                // The quick bar is hidden first; nothing more happens once the layout is destroyed
                // or setup has not been completed.
                host.setQuickVisible(false);
                if (!host.destroyed) {
                    if (host.prefs.getBoolean("setup_complete", false)) {
                        ArrayList apps = CarViewPrefs.queryLaunchableApps(host.getContext());
                        int size = apps.size();
                        int i = 0;
                        ServiceInfo2 app = null;
                        while (true) {
                            if (i >= size) {
                                break;
                            }
                            Object obj = apps.get(i);
                            i++;
                            ServiceInfo2 candidate = (ServiceInfo2) obj;
                            if (candidate.component.equals(target.component)) {
                                app = candidate;
                                break;
                            }
                        }
                        // A component no longer in the launchable list shows a toast instead of
                        // opening anything.
                        if (app == null) {
                            host.showToast(R.string.launcher_quick_missing);
                            return;
                        }
                        for (AppLauncherView pane : host.panes) {
                            if (host.isPaneVisible(pane.slot) && app.className.equals(pane.appInfo.className)) {
                                host.closeOverlay();
                                return;
                            }
                        }
                        // In layout mode 6 the app is assigned to panes[singlePane] directly, with
                        // no menu.
                        if (host.layoutMode == 6) {
                            host.assignApp(host.panes[host.singlePane], app);
                            return;
                        }
                        LinearLayout layout = host.openOverlayPage(host.getContext().getString(R.string.launcher_quick_open, app.packageName));
                        host.addMenuItem(layout, host.getContext().getString(R.string.launcher_ui_close), new UiActionRunnable(host, 17));
                        // Menu entries are grouped by cell: for each cell index from 0 up to
                        // getCellCount(layoutMode), every visible pane in that group gets an item
                        // labelled with the 1-based cell number and its current package, so pane
                        // group 1 shows as 2.
                        for (int i1 = 0; i1 < Futures.getCellCount(host.layoutMode); i1++) {
                            for (AppLauncherView pane : host.panes) {
                                if (!host.isPaneVisible(pane.slot)) continue;
                                if (host.getPaneGroup(pane.slot) == i1) {
                                    host.addMenuItem(layout, host.getContext().getString(R.string.launcher_ui_choose_for_pane, Integer.valueOf(i1 + 1)) + "" + pane.appInfo.packageName, new DialogTask(host, pane, app, 13));
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
