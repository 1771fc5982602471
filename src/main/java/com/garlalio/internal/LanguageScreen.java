/*
 * Car screen that lists three control menu positions (left, right and bottom) under a title with a
 * back action and marks the stored one as selected. Each row's click goes to a RowClickListener
 * that is given the row's value string and this screen.
 */
package com.garlalio.internal;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.model.Action;
import androidx.car.app.model.ItemList;
import androidx.car.app.model.ListTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;

import com.nghien.carviewapp.duodirect.auto.R;

public final class LanguageScreen extends Screen {

    @NonNull
    public final PlayerScreen strings;
    public final SharedPreferences prefs;

    public LanguageScreen(@NonNull PlayerScreen strings, @NonNull CarContext carContext) {
        super(carContext);
        this.strings = strings;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
    }

    /**
     * A row is marked only when its value equals currentValue exactly; if the stored position is
     * none of the three strings, no row shows the selected text.
     */
    @NonNull
    public final Row createLanguageRow(int titleResId, @NonNull String value, @NonNull String currentValue) {

        Row.Builder builder = new Row.Builder()
                .setTitle(strings.getString(titleResId))
                .setOnClickListener(new RowClickListener(this, value, 0));

        if (value.equals(currentValue)) {
            builder.addText(strings.getString(R.string.language_selected));
        }

        return builder.build();
    }

    @NonNull
    @Override
    public final Template onGetTemplate() {

        // The position is read on every onGetTemplate call, so the mark follows the stored value
        // each time the host asks for a new template.
        String currentPosition =
                CarViewPrefs.getControlMenuPosition(
                        getCarContext()
                );

        ItemList itemList =
                new ItemList.Builder()

                        .addItem(
                                createLanguageRow(
                                        R.string.control_menu_position_left,
                                        "left",
                                        currentPosition
                                )
                        )

                        .addItem(
                                createLanguageRow(
                                        R.string.control_menu_position_right,
                                        "right",
                                        currentPosition
                                )
                        )

                        .addItem(
                                createLanguageRow(
                                        R.string.control_menu_position_bottom,
                                        "bottom",
                                        currentPosition
                                )
                        )

                        .build();

        // The Action.BACK header action lets the user leave this screen.
        return new ListTemplate.Builder()
            .setTitle(strings.getString(R.string.control_menu_position))
            .setHeaderAction(Action.BACK)
            .setSingleList(itemList)
            .build();
    }
}
