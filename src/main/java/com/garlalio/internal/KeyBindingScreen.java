/*
 * Lists every media action as a row, with the label at the same index in MEDIA_ACTION_LABELS as
 * the action's name in MEDIA_ACTION_NAMES, and marks the row whose name equals currentAction. A
 * click writes that action's name into the car view preferences under key and then pops this
 * screen.
 */
package com.garlalio.internal;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Choice of the action bound to one media key gesture. A click stores the action under key and
 * returns to the key list, which redraws on the preference change.
 */
public final class KeyBindingScreen extends Screen {
    public final PlayerScreen settings;
    public final String key;
    public final String currentAction;
    public final String title;

    public KeyBindingScreen(PlayerScreen settings, CarContext carContext, String key, String currentAction, String title) {
        super(carContext);
        this.settings = settings;
        this.key = key;
        this.currentAction = currentAction;
        this.title = title;
    }

    @Override
    public Template onGetTemplate() {
        ItemList.Builder list = new ItemList.Builder();
        // Needs MEDIA_ACTION_LABELS to be at least as long as MEDIA_ACTION_NAMES and in the same
        // order, because both are read with index i.
        for (int i = 0; i < PlayerScreen.MEDIA_ACTION_NAMES.length; i++) {
            // A fresh local on each pass, so every click lambda captures its own action.
            String action = PlayerScreen.MEDIA_ACTION_NAMES[i];
            Row.Builder row = new Row.Builder()
                    .setTitle(settings.getString(PlayerScreen.MEDIA_ACTION_LABELS[i]))
                    .setOnClickListener(() -> choose(action));
            // When currentAction is null or matches no name, no row gets the marker.
            if (action.equals(currentAction)) {
                row.addText(settings.getString(R.string.language_selected));
            }
            list.addItem(row.build());
        }
        return new ListTemplate.Builder().setTitle(title).setHeaderAction(Action.BACK)
                .setSingleList(list.build()).build();
    }

    private void choose(String action) {
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // before finish pops the screen.
        CarViewPrefs.getCarviewPreferences(getCarContext()).edit().putString(key, action).apply();
        finish();
    }
}
