/*
 * Car app settings screen for choosing where speed data comes from and setting related display
 * options. Each build of the template rereads the stored source and toggle states through
 * CarViewPrefs, so the rows reflect current preferences. Source rows carry RowClickListener
 * instances tagged with their source, and toggles carry PreferenceToggleListener instances
 * numbered 0 to 2.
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

public final class SpeedSourceScreen extends Screen {
    public final PlayerScreen strings;
    public final SharedPreferences prefs;

    public SpeedSourceScreen(PlayerScreen strings, CarContext context) {
        super(context);
        this.strings = strings;
        this.prefs = CarViewPrefs.getCarviewPreferences(context);
    }

    @Override
    public final Template onGetTemplate() {
        // The current source is fetched on every build, so the marked row and the optional Vietmap
        // row follow the stored value.
        String current = CarViewPrefs.getSpeedBubbleSource(getCarContext());
        // Both media widget toggles read their checked state from CarViewPrefs preference keys,
        // and a missing key counts as false.
        Row keepBubblesVisibleRow = new Row.Builder()
                .setTitle(strings.getString(R.string.media_widget_keep_bubbles_visible))
                .addText(strings.getString(R.string.media_widget_keep_bubbles_visible_description))
                .setToggle(new Toggle.Builder(new PreferenceToggleListener(this, 0))
                        .setChecked(CarViewPrefs.getCarviewPreferences(
                                getCarContext()).getBoolean(
                                "media_widget_keep_bubbles_visible",
                                false))
                        .build())
                .build();
        Row hideSongTitleRow = new Row.Builder()
                .setTitle(strings.getString(R.string.media_widget_hide_song_title))
                .addText(strings.getString(R.string.media_widget_hide_song_title_description))
                .setToggle(new Toggle.Builder(new PreferenceToggleListener(this, 1))
                        .setChecked(CarViewPrefs.getCarviewPreferences(
                                getCarContext()).getBoolean(
                                "media_widget_hide_song_title",
                                false))
                        .build())
                .build();
        // This row is always built but only added when Vietmap is the current source.
        Row vietmapAutoStartRow = new Row.Builder()
                .setTitle(strings.getString(R.string.vietmap_auto_start_enabled))
                .addText(strings.getString(R.string.vietmap_auto_start_description))
                .setToggle(new Toggle.Builder(new PreferenceToggleListener(this, 2))
                        .setChecked(CarViewPrefs.isVietmapAutoStartEnabled(
                                getCarContext()))
                        .build())
                .build();

        // Rows go in a fixed order: three sources, then the optional auto-start row, then the two
        // widget toggles. For example, with current equal to waze the list has 5 rows, and with
        // vietmap it has 6.
        ItemList.Builder listBuilder = new ItemList.Builder()
                .addItem(buildSourceRow(R.string.speed_source_vietmap,
                        "vietmap", current))
                .addItem(buildSourceRow(R.string.speed_source_waze,
                        "waze", current))
                .addItem(buildSourceRow(R.string.speed_source_wyn,
                        "wyn", current));
        // Calling equals on the literal tolerates a null current source, which adds no auto-start
        // row.
        if ("vietmap".equals(current)) {
            listBuilder.addItem(vietmapAutoStartRow);
        }
        listBuilder.addItem(keepBubblesVisibleRow);
        listBuilder.addItem(hideSongTitleRow);

        return new ListTemplate.Builder()
                .setTitle(strings.getString(R.string.speed_source_title))
                .setHeaderAction(Action.BACK)
                .setSingleList(listBuilder.build())
                .build();
    }

    /**
     * Builds one selectable source row whose click listener carries the source string and the code
     * 3. Waze and Wyn rows get an extra setup description line.
     */
    public final Row buildSourceRow(int titleRes, String source, String currentSource) {
        Row.Builder rowBuilder = new Row.Builder()
                .setTitle(strings.getString(titleRes))
                .setOnClickListener(new RowClickListener(this, source, 3));
        if ("waze".equals(source)) {
            rowBuilder.addText(strings.getString(R.string.waze_setup_description));
        } else if ("wyn".equals(source)) {
            rowBuilder.addText(strings.getString(R.string.wyn_setup_description));
        }
        // The selected marker is added only on an exact match, so a null or unknown current source
        // marks no row.
        if (source.equals(currentSource)) {
            rowBuilder.addText(strings.getString(R.string.language_selected));
        }
        return rowBuilder.build();
    }
}
