/*
 * Builds a four-row settings list: two action rows, a toggle and a help row, all titled from the
 * provider's strings. Preferences are read fresh on every template build, so the toggle shows the
 * current stored value.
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

/** VietMap connector settings. */
public final class VietMapSettingsScreen extends Screen {

    public final PlayerScreen provider;

    public VietMapSettingsScreen(PlayerScreen provider, CarContext context) {
        super(context);
        this.provider = provider;
    }

    @Override
    public final Template onGetTemplate() {
        SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(getCarContext());
        // The three clickable rows share CarScreenClickListener, and the kinds 0, 1 and 2 select
        // which action each row runs.
        Row openVietmap = new Row.Builder().setTitle(provider.getString(R.string.open_vietmap))
                .addText(provider.getString(R.string.open_vietmap_description))
                .setOnClickListener(new CarScreenClickListener(this, 0)).build();
        Row connectVietmap = new Row.Builder().setTitle(provider.getString(R.string.connect_vietmap))
                .addText(provider.getString(R.string.connect_vietmap_description))
                .setOnClickListener(new CarScreenClickListener(this, 1)).build();
        // The checked state comes from isSpeedBubbleReloadButtonEnabled, and changes go to an
        // EditableListenerWrapper built from the same preferences with kind 7.
        Row reloadButton = new Row.Builder()
                .setTitle(provider.getString(R.string.speed_bubble_reload_button_enabled))
                .setToggle(new Toggle.Builder(new EditableListenerWrapper(prefs, 7))
                        .setChecked(CarViewPrefs.isSpeedBubbleReloadButtonEnabled(getCarContext())).build())
                .build();
        Row commonIssues = new Row.Builder().setTitle(provider.getString(R.string.vietmap_common_issues_title))
                .addText(provider.getString(R.string.vietmap_common_issues_summary))
                .setOnClickListener(new CarScreenClickListener(this, 2)).build();
        // The order of the addItem calls here is the order in which the rows appear.
        ItemList list = new ItemList.Builder()
                .addItem(openVietmap)
                .addItem(connectVietmap)
                .addItem(reloadButton)
                .addItem(commonIssues)
                .build();
        // The list sits under the VietMap speed-source title, with a back action in the header.
        return new ListTemplate.Builder()
                .setTitle(provider.getString(R.string.speed_source_vietmap))
                .setHeaderAction(Action.BACK)
                .setSingleList(list).build();
    }
}
