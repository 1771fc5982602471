/*
 * Builds the car-screen list of left-control settings and keeps it in step with the stored
 * preferences. The constructor opens the preference store once, then registers a change router on
 * it and a lifecycle observer on the screen, both tagged with kind 4. onGetTemplate rebuilds the
 * whole list from the store each time the car library asks for a template. The first row opens the
 * bar-size sub-screen, and each later row is a toggle built by PlayerScreen.createToggle from the
 * store, its key and its current state.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Left-control options on the car: the bar size (a sub-screen) and one toggle per button, in the
 * order of the carview settings panel.
 */
public final class DisplayOptionsScreen extends Screen {
    /**
     * Paired by index with LABELS: row i uses KEYS[i] and LABELS[i], so both arrays must keep the
     * same length and order, and onGetTemplate fails with an index error if LABELS is shorter.
     */
    private static final String[] KEYS = {"browser_button_enabled", "left_control_apps",
            "playlist_scroll_button_enabled", "left_control_search", "left_control_voice",
            "left_control_previous", "left_control_play_pause", "left_control_next", "left_control_back",
            "left_control_home", "left_control_refresh", "left_control_video_scale"};
    private static final int[] LABELS = {R.string.browser_button_enabled, R.string.left_control_apps,
            R.string.playlist_scroll_button_enabled, R.string.left_control_search, R.string.left_control_voice,
            R.string.left_control_previous, R.string.left_control_play_pause, R.string.left_control_next,
            R.string.left_control_back, R.string.left_control_home, R.string.left_control_refresh,
            R.string.left_control_video_scale};

    /**
     * Supplies the localized strings for every row and is passed on to the size sub-screen and to
     * each toggle.
     */
    public final PlayerScreen settings;
    public final SharedPreferences prefs;
    public final PrefsChangeRouter prefsListener;

    public DisplayOptionsScreen(PlayerScreen settings, CarContext carContext) {
        super(carContext);
        this.settings = settings;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
        // Redraws when one of its settings changes elsewhere; kept in a field because preferences
        // hold listeners weakly, and unregistered on destroy.
        this.prefsListener = new PrefsChangeRouter(this, 4);
        this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        getLifecycle().addObserver(new ScreenLifecycleObserver(this, 4));
    }

    @Override
    public Template onGetTemplate() {
        CarContext context = getCarContext();
        // The size row shows the current scale as a localized percent, read fresh on every call,
        // and pushes LeftControlSizeScreen onto the car's screen stack when clicked.
        ItemList.Builder list = new ItemList.Builder().addItem(new Row.Builder()
                .setTitle(settings.getString(R.string.left_control_size))
                .addText(AndroidUtil.getLocalizedFormat(context, R.string.left_control_size_percent,
                        CarViewPrefs.getLeftMenuScale(context)))
                .setOnClickListener(() -> context.getCarService(ScreenManager.class)
                        .push(new LeftControlSizeScreen(settings, context)))
                .setBrowsable(true)
                .build());
        // Toggles follow array order, so reordering KEYS reorders the rows on the car.
        for (int i = 0; i < KEYS.length; i++) {
            // The playlist scroll button is not a left control; it is on unless switched off.
            boolean checked = "playlist_scroll_button_enabled".equals(KEYS[i])
                    ? prefs.getBoolean(KEYS[i], true) : CarViewPrefs.isControlEnabled(context, KEYS[i]);
            list.addItem(new Row.Builder().setTitle(settings.getString(LABELS[i]))
                    .setToggle(PlayerScreen.createToggle(settings, prefs, KEYS[i], checked)).build());
        }
        return new ListTemplate.Builder().setTitle(settings.getString(R.string.left_control_section))
                .setHeaderAction(Action.BACK).setSingleList(list.build()).build();
    }
}
