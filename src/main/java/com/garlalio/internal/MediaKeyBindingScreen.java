/*
 * Shows a car-screen list of six media-key bindings: the previous and next keys, each with click,
 * double-press and long-press gestures. Each row reads its stored action through CarViewPrefs and
 * shows the action's label; tapping a row hands the key, its current action and both labels to
 * KeyBindingClickListener. The screen registers a SharedPreferences listener and a lifecycle
 * observer in its constructor.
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

import com.nghien.carviewapp.duodirect.auto.R;

public final class MediaKeyBindingScreen extends Screen {
    public final PlayerScreen settings;
    public final SharedPreferences prefs;
    public final PrefsChangeRouter prefsListener;

    public MediaKeyBindingScreen(PlayerScreen settings, CarContext carContext) {
        super(carContext);
        this.settings = settings;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
        // The same listener instance is registered here and kept in the field, so that exact
        // instance is available for unregistering.
        this.prefsListener = new PrefsChangeRouter(this, 5);
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        getLifecycle().addObserver(new ScreenLifecycleObserver(this, 5));
    }

    public final Row buildRow(String key, int buttonLabelRes, int gestureLabelRes, String currentAction) {
        Row.Builder builder = new Row.Builder();
        Object[] args = new Object[2];
        PlayerScreen settings = this.settings;
        // The title is formatted from the key label and the gesture label through the
        // media_key_binding_value string.
        args[0] = settings.getString(buttonLabelRes);
        args[1] = settings.getString(gestureLabelRes);
        Row.Builder titled = builder.setTitle(
                AndroidUtil.getLocalizedFormat(settings.getCarContext(), R.string.media_key_binding_value, args));

        // Label of the bound action, or "none" when it is not a known action
        int index = 0;
        // Linear search over the first six action names; an action that is unknown or null leaves
        // index at 6 and falls back to the none label.
        while (index < 6 && !PlayerScreen.MEDIA_ACTION_NAMES[index].equals(currentAction)) {
            index++;
        }
        String currentLabel = index < 6
                ? settings.getString(PlayerScreen.MEDIA_ACTION_LABELS[index])
                : settings.getString(R.string.media_action_none);

        // The click listener receives the preference key and current action, so the choice it
        // offers is tied to this row.
        return titled
                .addText(currentLabel)
                .setOnClickListener(
                        new KeyBindingClickListener(
                                this,
                                key,
                                currentAction,
                                buttonLabelRes,
                                gestureLabelRes))
                .build();
    }

    @Override
    public final Template onGetTemplate() {
        ItemList.Builder builder = new ItemList.Builder();
        // Each row passes its preference key and a default that is shown when nothing is stored:
        // previous click defaults to previous, double to voice_search and long to none; next click
        // defaults to next, double to none and long to fast_forward.
        builder.addItem(buildRow("media_previous_click_action", R.string.media_key_previous, R.string.media_gesture_click, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_previous_click_action", "previous")));
        builder.addItem(buildRow("media_previous_double_action", R.string.media_key_previous, R.string.media_gesture_double, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_previous_double_action", "voice_search")));
        builder.addItem(buildRow("media_previous_long_action", R.string.media_key_previous, R.string.media_gesture_long, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_previous_long_action", "none")));
        builder.addItem(buildRow("media_next_click_action", R.string.media_key_next, R.string.media_gesture_click, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_next_click_action", "next")));
        builder.addItem(buildRow("media_next_double_action", R.string.media_key_next, R.string.media_gesture_double, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_next_double_action", "none")));
        builder.addItem(buildRow("media_next_long_action", R.string.media_key_next, R.string.media_gesture_long, CarViewPrefs.getMediaButtonAction(this.getCarContext(), "media_next_long_action", "fast_forward")));
        // The back header action and the single list are combined into one ListTemplate titled
        // with the section string.
        return new ListTemplate.Builder().setTitle(this.settings.getString(R.string.media_key_section)).setHeaderAction(Action.BACK).setSingleList(builder.build()).build();
    }
}
