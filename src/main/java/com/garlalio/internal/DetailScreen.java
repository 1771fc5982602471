/*
 * Shows three playback preferences as toggle rows in a car ListTemplate; each toggle writes its
 * key straight to the carview preferences, and every template build reads the stored values again.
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

/** Playback behaviour toggles on the car, stored in the carview preferences like on the phone. */
public final class DetailScreen extends Screen {
    /**
     * KEYS, LABELS and DEFAULTS are parallel arrays read by the same index.
     */
    private static final String[] KEYS = {"auto_resume_on_aa_start", "prefer_playlist_next", "playback_watchdog_enabled"};
    private static final int[] LABELS = {R.string.auto_resume_on_aa_start, R.string.prefer_playlist_next, R.string.playback_watchdog_enabled};
    // The same defaults as CarViewPrefs and the phone settings use for these keys.
    private static final boolean[] DEFAULTS = {true, false, false};

    public final PlayerScreen owner;
    public final SharedPreferences prefs;

    public DetailScreen(PlayerScreen owner, CarContext carContext) {
        super(carContext);
        this.owner = owner;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
    }

    @Override
    public Template onGetTemplate() {
        // Rows are rebuilt from storage on each call, so values written elsewhere show the next
        // time the template is requested.
        ItemList.Builder list = new ItemList.Builder();
        for (int i = 0; i < KEYS.length; i++) {
            // Copied to a local so the toggle lambda captures one fixed key.
            String key = KEYS[i];
            list.addItem(new Row.Builder()
                    .setTitle(owner.getString(LABELS[i]))
                    .setToggle(new Toggle.Builder(checked -> prefs.edit().putBoolean(key, checked).apply())
                            .setChecked(prefs.getBoolean(key, DEFAULTS[i]))
                            .build())
                    .build());
        }
        return new ListTemplate.Builder()
                .setTitle(owner.getString(R.string.playback_options))
                .setHeaderAction(Action.BACK)
                .setSingleList(list.build())
                .build();
    }
}
