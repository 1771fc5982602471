/*
 * Routes one callback value to a DuoLauncherLayout according to the mode fixed at construction:
 * mode 0 assigns a picked ServiceInfo2 to the stored launcher view, and any other mode stores a
 * Boolean speed-bubble visibility flag for that view's slot.
 */
package com.garlalio.internal;

import com.garlalio.youtube.DuoLauncherLayout;

import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public final int switching_field;
    public final AppLauncherView launcherView;
    public final DuoLauncherLayout layout;

    public ActionConsumer(DuoLauncherLayout duoLauncherLayout, AppLauncherView appLauncherView, int i) {
        this.switching_field = i;
        this.layout = duoLauncherLayout;
        this.launcherView = appLauncherView;
    }

    @Override
    public final void accept(Object obj) {
        // The argument's type depends on the mode, so passing the wrong kind of value throws
        // ClassCastException.
        switch (this.switching_field) {
            case 0:
                AppLauncherView appLauncherView = this.launcherView;
                ServiceInfo2 serviceInfo2 = (ServiceInfo2) obj;
                this.layout.assignApp(appLauncherView, serviceInfo2);
                break;
            default:
                Boolean bool = (Boolean) obj;
                DuoLauncherLayout duoLauncherLayout = this.layout;
                duoLauncherLayout.prefs.edit().putBoolean("speed_bubble_visible_" + this.launcherView.slot, bool).apply();
                // Showing a bubble also turns on the shared speed-widget preference, while hiding
                // one leaves that preference unchanged.
                if (bool) {
                    CarViewPrefs.getCarviewPreferences(duoLauncherLayout.getContext()).edit().putBoolean("vietmap_speed_widget_aa", true).apply();
                }
                duoLauncherLayout.updateSpeedBubbles();
                break;
        }
    }
}
