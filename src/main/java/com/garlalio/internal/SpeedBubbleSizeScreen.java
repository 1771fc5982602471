/*
 * Shows a car-screen list of five speed-bubble sizes, from 60 to 220 in steps of 40, and marks the
 * row matching the stored scale. Tapping a row hands its size to a ValueClickListener bound to
 * this screen.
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

public final class SpeedBubbleSizeScreen extends Screen {

    public final PlayerScreen settings;
    public final SharedPreferences prefs;

    public SpeedBubbleSizeScreen(PlayerScreen settings, CarContext context) {
        super(context);
        this.settings = settings;
        // Fetched once at construction. onGetTemplate reads the current scale through
        // CarViewPrefs, not through this field.
        this.prefs = CarViewPrefs.getCarviewPreferences(context);
    }

    @Override
    public final Template onGetTemplate() {
        // The scale is read each time the template is built, so the mark follows the stored
        // setting whenever the screen is invalidated.
        int current = CarViewPrefs.getSpeedBubbleScale(getCarContext());
        return new ListTemplate.Builder()
                .setTitle(settings.getString(R.string.speed_bubble_size))
                .setHeaderAction(Action.BACK)
                .setSingleList(new ItemList.Builder()
                        .addItem(buildSizeRow(60, current))
                        .addItem(buildSizeRow(100, current))
                        .addItem(buildSizeRow(140, current))
                        .addItem(buildSizeRow(180, current))
                        .addItem(buildSizeRow(220, current))
                        .build())
                .build();
    }

    /**
     * The row title shows the size through a percent format string. A click passes this size on to
     * ValueClickListener.
     */
    public final Row buildSizeRow(int size, int current) {
        Row.Builder row = new Row.Builder()
                .setTitle(AndroidUtil.getLocalizedFormat(settings.getCarContext(), R.string.speed_bubble_size_percent, new Object[]{size}))
                .setOnClickListener(new ValueClickListener(this, size, 1));
        // A stored scale outside the five offered sizes marks no row.
        if (size == current) {
            row.addText(settings.getString(R.string.language_selected));
        }
        return row.build();
    }
}
