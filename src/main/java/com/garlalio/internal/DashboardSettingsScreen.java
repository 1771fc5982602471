/*
 * Shows three voice preferences as toggle rows in a car ListTemplate; each toggle stores its key
 * and invalidates the screen, so the rebuilt template picks up both the new value and which rows
 * are enabled.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;

import com.nghien.carviewapp.duodirect.auto.R;

/** Voice control settings on the car, opened from the voice row of SettingsScreen. */
public final class DashboardSettingsScreen extends Screen {
    /**
     * KEYS, LABELS and DEFAULTS are parallel arrays read by the same index.
     */
    private static final String[] KEYS = {"voice_control_enabled", "voice_assistant_enabled", "voice_auto_play_first_result"};
    private static final int[] LABELS = {R.string.voice_control_enabled, R.string.assistant_enabled, R.string.voice_auto_play_first_result};
    // The same defaults as CarViewPrefs uses for these keys.
    private static final boolean[] DEFAULTS = {true, false, true};

    public final PlayerScreen app;
    public final SharedPreferences prefs;

    public DashboardSettingsScreen(PlayerScreen app, CarContext carContext) {
        super(carContext);
        this.app = app;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
    }

    @Override
    public Template onGetTemplate() {
        // Read once per build; a change to voice control takes effect through the invalidate in
        // its toggle.
        boolean voiceOn = CarViewPrefs.isVoiceControlEnabled(getCarContext());
        ItemList.Builder list = new ItemList.Builder();
        for (int i = 0; i < KEYS.length; i++) {
            // Copied to a local so the toggle lambda captures one fixed key.
            String key = KEYS[i];
            list.addItem(new Row.Builder()
                    .setTitle(app.getString(LABELS[i]))
                    .setToggle(new Toggle.Builder(checked -> {
                        // apply updates the in-memory preferences at once, so the template rebuilt
                        // after invalidate already reads the new value.
                        prefs.edit().putBoolean(key, checked).apply();
                        // The other rows are enabled only while voice control is on.
                        invalidate();
                    }).setChecked(prefs.getBoolean(key, DEFAULTS[i])).setEnabled(i == 0 || voiceOn).build())
                    .build());
        }
        return new ListTemplate.Builder()
                .setTitle(app.getString(R.string.voice_settings))
                .setHeaderAction(Action.BACK)
                .setSingleList(list.build())
                .build();
    }
}
