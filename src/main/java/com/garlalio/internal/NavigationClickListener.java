/*
 * Handles a settings row click by pushing one screen onto the car ScreenManager, chosen by the
 * kind fixed at construction. Kinds 0 to 5 build their screen from the settings screen's app and
 * car context. Any other kind pushes a MapsGuidanceScreen built from the context alone. Each case
 * returns after its push, so one click pushes exactly one screen.
 */
package com.garlalio.internal;

import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

public final class NavigationClickListener implements OnClickListener {

    public final int kind;
    public final SettingsScreen screen;

    public NavigationClickListener(SettingsScreen screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void onClick() {
        // 0 is LanguageScreen2, 1 DashboardSettingsScreen, 2 MediaKeyBindingScreen, 3 ScreenHost,
        // 4 CarDisplaySettingsScreen, 5 SpeedBubbleScreen.
        switch (kind) {
            case 0:
                {
                    SettingsScreen settingsScreen = this.screen;
                    settingsScreen.getCarContext().getCarService(ScreenManager.class).push(new LanguageScreen2(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            case 1:
                {
                    SettingsScreen settingsScreen = this.screen;
                    ScreenManager screenManager = settingsScreen.getCarContext().getCarService(ScreenManager.class);
                    screenManager.push(new DashboardSettingsScreen(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            case 2:
                {
                    SettingsScreen settingsScreen = this.screen;
                    settingsScreen.getCarContext().getCarService(ScreenManager.class).push(new MediaKeyBindingScreen(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            case 3:
                {
                    SettingsScreen settingsScreen = this.screen;
                    ScreenManager screenManager = settingsScreen.getCarContext().getCarService(ScreenManager.class);
                    screenManager.push(new ScreenHost(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            case 4:
                {
                    SettingsScreen settingsScreen = this.screen;
                    ScreenManager screenManager = settingsScreen.getCarContext().getCarService(ScreenManager.class);
                    screenManager.push(new CarDisplaySettingsScreen(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            case 5:
                {
                    SettingsScreen settingsScreen = this.screen;
                    settingsScreen.getCarContext().getCarService(ScreenManager.class).push(new SpeedBubbleScreen(settingsScreen.app, settingsScreen.getCarContext()));
                    return;
                }
            // Covers 6 and every other value, including negative ones.
            default:
                {
                    // Typed as Screen because this case needs only the car context, not the
                    // settings screen's app.
                    Screen current = this.screen;
                    ScreenManager screenManager = current.getCarContext().getCarService(ScreenManager.class);
                    screenManager.push(new MapsGuidanceScreen(current.getCarContext()));
                    return;
                }
        }
    }
}
