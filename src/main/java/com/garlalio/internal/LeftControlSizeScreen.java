/*
 * Shows a car screen listing fixed left-control sizes as percentages, from 75 to 400, and marks
 * the one currently stored. Each time the host asks for a template, the current value is read from
 * CarViewPrefs. Every row is then built through buildSizeRow, which attaches a ValueClickListener
 * carrying that row's percentage.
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

public final class LeftControlSizeScreen extends Screen {
    public final PlayerScreen screenManager;
    public final SharedPreferences prefs;

    public LeftControlSizeScreen(PlayerScreen playerScreen, CarContext carContext) {
        super(carContext);
        this.screenManager = playerScreen;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
    }

    /**
     * The title is the localized percentage, for example 125. When scale equals currentScale, the
     * row gets one extra text line, which is how the stored choice is marked.
     */
    public final Row buildSizeRow(int scale, int currentScale) {
        Row.Builder builder = new Row.Builder()
                .setTitle(AndroidUtil.getLocalizedFormat(this.screenManager.getCarContext(),
                        R.string.left_control_size_percent, new Object[]{scale}))
                .setOnClickListener(new ValueClickListener(this, scale, 0));
        if (scale == currentScale) {
            builder.addText(this.screenManager.getString(R.string.language_selected));
        }
        return builder.build();
    }

    @Override
    public final Template onGetTemplate() {
        // Read on every build, so the mark follows whatever value is stored at that moment.
        int currentScale = CarViewPrefs.getLeftMenuScale(getCarContext());
        // Only these nine values are offered, so a stored value outside them, such as 90, leaves
        // no row marked.
        return new ListTemplate.Builder()
                .setTitle(this.screenManager.getString(R.string.left_control_size))
                .setHeaderAction(Action.BACK)
                .setSingleList(new ItemList.Builder()
                        .addItem(buildSizeRow(75, currentScale))
                        .addItem(buildSizeRow(100, currentScale))
                        .addItem(buildSizeRow(125, currentScale))
                        .addItem(buildSizeRow(150, currentScale))
                        .addItem(buildSizeRow(200, currentScale))
                        .addItem(buildSizeRow(250, currentScale))
                        .addItem(buildSizeRow(300, currentScale))
                        .addItem(buildSizeRow(350, currentScale))
                        .addItem(buildSizeRow(400, currentScale))
                        .build())
                .build();
    }
}
