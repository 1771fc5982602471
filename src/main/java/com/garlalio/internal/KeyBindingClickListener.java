/*
 * Opens the editing screen for one media key binding when its car-screen entry is clicked. It
 * builds a localized value string from two string resources and pushes a KeyBindingScreen onto the
 * car app's screen stack, passing the stored label and hint.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.OnClickListener;

import com.nghien.carviewapp.duodirect.auto.R;

public final class KeyBindingClickListener implements OnClickListener {
    public final MediaKeyBindingScreen screen;
    public final String label;
    public final String hint;
    public final int firstKey;
    public final int secondKey;

    public KeyBindingClickListener(MediaKeyBindingScreen screen, String label, String hint, int firstKey, int secondKey) {
        this.screen = screen;
        this.label = label;
        this.hint = hint;
        this.firstKey = firstKey;
        this.secondKey = secondKey;
    }

    @Override
    public void onClick() {
        MediaKeyBindingScreen screen = this.screen;
        ScreenManager screenManager = screen.getCarContext().getCarService(ScreenManager.class);
        PlayerScreen settings = this.screen.settings;
        CarContext carContext = screen.getCarContext();
        // firstKey and secondKey are string resource ids, resolved through the settings screen and
        // placed into the media_key_binding_value format.
        String value = AndroidUtil.getLocalizedFormat(settings.getCarContext(), R.string.media_key_binding_value, new Object[]{settings.getString(this.firstKey), settings.getString(this.secondKey)});
        screenManager.push(new KeyBindingScreen(settings, carContext, this.label, this.hint, value));
    }
}
