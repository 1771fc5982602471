/*
 * Android for Cars settings screen with four on/off rows for cameras, road alerts, directions and
 * no-passing alerts. The constructor registers a PrefsChangeRouter on the shared preferences and
 * adds a lifecycle observer. onGetTemplate builds each row's toggle through
 * PlayerScreen.createToggle, passing the preference key and its current value from CarViewPrefs.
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

public final class WazeSettingsScreen extends Screen {
    public final PrefsChangeRouter preferenceListener;
    public final SharedPreferences preferences;
    public final PlayerScreen settings;

    public WazeSettingsScreen(PlayerScreen playerScreen, CarContext carContext) {
        super(carContext);
        this.settings = playerScreen;
        this.preferences = CarViewPrefs.getCarviewPreferences(carContext);
        // The listener is kept in a field because SharedPreferences holds registered listeners
        // only weakly. Without a strong reference it could be garbage-collected and stop receiving
        // changes.
        this.preferenceListener = new PrefsChangeRouter(this, 8);
        this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        getLifecycle().addObserver(new ScreenLifecycleObserver(this, 9));
    }

    @Override
    public final Template onGetTemplate() {
        ListTemplate.Builder setHeaderAction = new ListTemplate.Builder().setTitle(this.settings.getString(R.string.waze_display_title)).setHeaderAction(Action.BACK);
        // Every build reads each flag afresh from CarViewPrefs, so a rebuilt template shows the
        // stored values. Rows appear in a fixed order, each pairing a title string with a toggle
        // for one preference key.
        return setHeaderAction.setSingleList(new ItemList.Builder().addItem(new Row.Builder().setTitle(this.settings.getString(R.string.waze_cameras_enabled)).setToggle(PlayerScreen.createToggle(this.settings, this.preferences, "waze_cameras_enabled", CarViewPrefs.isWazeCamerasEnabled(getCarContext()))).build()).addItem(new Row.Builder().setTitle(this.settings.getString(R.string.waze_road_alerts_enabled)).setToggle(PlayerScreen.createToggle(this.settings, this.preferences, "waze_road_alerts_enabled", CarViewPrefs.isWazeRoadAlertsEnabled(getCarContext()))).build()).addItem(new Row.Builder().setTitle(this.settings.getString(R.string.waze_directions_enabled)).setToggle(PlayerScreen.createToggle(this.settings, this.preferences, "waze_directions_enabled", CarViewPrefs.isWazeDirectionsEnabled(getCarContext()))).build()).addItem(new Row.Builder().setTitle(this.settings.getString(R.string.waze_no_passing_enabled)).setToggle(PlayerScreen.createToggle(this.settings, this.preferences, "waze_no_passing_enabled", CarViewPrefs.isWazeNoPassingEnabled(getCarContext()))).build()).build()).build();
    }
}
