/*
 * Car App settings screen for the speed bubble, built as a ListTemplate whose toggle rows write
 * straight to the CarView preferences. The constructor registers a PrefsChangeRouter on those
 * preferences and a ScreenLifecycleObserver on the screen lifecycle, both with code 6. Rows that
 * take taps hand off to ClickListener codes 0 to 4.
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

public final class SpeedBubbleScreen extends Screen {
    public final PlayerScreen strings;
    public final SharedPreferences prefs;
    /**
     * Held in a field because SharedPreferences keeps listeners only weakly; without a strong
     * reference the listener could be collected and stop firing.
     */
    public final PrefsChangeRouter prefsListener;

    public SpeedBubbleScreen(PlayerScreen strings, CarContext carContext) {
        super(carContext);
        this.strings = strings;
        this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
        PrefsChangeRouter prefsChangeRouter = new PrefsChangeRouter(this, 6);
        this.prefsListener = prefsChangeRouter;
        this.prefs.registerOnSharedPreferenceChangeListener(prefsChangeRouter);
        getLifecycle().addObserver(new ScreenLifecycleObserver(this, 6));
    }

    /**
     * Rebuilt on each call from current preferences, with the list shaped by the speed bubble
     * source. Example: wyn yields nine rows, waze ten including the display row, and any other
     * source ten including road alerts.
     */
    @Override
    public final Template onGetTemplate() {
        String speedBubbleSource = CarViewPrefs.getSpeedBubbleSource(getCarContext());
        boolean equals = "waze".equals(speedBubbleSource);
        boolean equals2 = "wyn".equals(speedBubbleSource);
        // Any source other than waze or wyn, null included, is treated as Vietmap.
        boolean z = equals || equals2;
        // Each ToggleKeyListener is paired with the preferences and a key, while setChecked reads
        // the current value back through CarViewPrefs.
        Row build = new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_enabled)).addText(this.strings.getString(R.string.speed_bubble_description)).setToggle(new Toggle.Builder(new ToggleKeyListener(this.prefs, "vietmap_speed_widget_aa")).setChecked(CarViewPrefs.isVietmapSpeedWidgetAa(getCarContext())).build()).build();
        Row build2 = new Row.Builder().setTitle(this.strings.getString(R.string.speed_source_title)).addText(this.strings.getString(equals ? R.string.speed_source_waze : equals2 ? R.string.speed_source_wyn : R.string.speed_source_vietmap)).setOnClickListener(new ClickListener(this, 1)).build();
        Row build3 = new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_road_alerts_enabled)).addText(this.strings.getString(R.string.speed_bubble_road_alerts_description)).setToggle(new Toggle.Builder(new ToggleKeyListener(this.prefs, "speed_bubble_road_alerts_enabled")).setChecked(CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(getCarContext())).build()).build();
        Row build4 = new Row.Builder().setTitle(this.strings.getString(R.string.left_control_speed_bubble)).setToggle(new Toggle.Builder(new ToggleKeyListener(this.prefs, "left_control_vietmap_widget")).setChecked(CarViewPrefs.isControlEnabled(getCarContext(), "left_control_vietmap_widget")).build()).build();
        Row build5 = new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_move_button_enabled)).setToggle(new Toggle.Builder(new ToggleKeyListener(this.prefs, "speed_bubble_move_button_enabled")).setChecked(CarViewPrefs.isSpeedBubbleMoveButtonEnabled(getCarContext())).build()).build();
        // The stored scale is shown through a localized percent format; taps go to ClickListener
        // code 2.
        Row build6 = new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_size)).addText(AndroidUtil.getLocalizedFormat(this.strings.getCarContext(), R.string.speed_bubble_size_percent, Integer.valueOf(CarViewPrefs.getSpeedBubbleScale(getCarContext())))).setOnClickListener(new ClickListener(this, 2)).build();
        // For waze or wyn this row has no click listener; only the Vietmap version handles taps,
        // via code 3.
        Row build7 = z ? new Row.Builder().setTitle(this.strings.getString(equals2 ? R.string.setup_wyn : R.string.setup_waze)).addText(this.strings.getString(equals2 ? R.string.wyn_setup_description : R.string.waze_setup_description)).build() : new Row.Builder().setTitle(this.strings.getString(R.string.speed_source_vietmap)).addText(this.strings.getString(R.string.connect_vietmap_description)).setOnClickListener(new ClickListener(this, 3)).build();
        // Rows are appended in display order: enabled, source, setup or connect, size, then the
        // rows added below.
        ItemList.Builder addItem = new ItemList.Builder().addItem(build).addItem(build2).addItem(build7).addItem(build6);
        // These two toggles come from PlayerScreen.createToggle instead of a ToggleKeyListener
        // built here.
        ItemList.Builder addItem2 = addItem.addItem(new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_vertical)).setToggle(PlayerScreen.createToggle(this.strings, this.prefs, "speed_bubble_vertical", CarViewPrefs.isSpeedBubbleVertical(getCarContext()))).build());
        addItem = addItem2.addItem(new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_hide_frame)).setToggle(PlayerScreen.createToggle(this.strings, this.prefs, "speed_bubble_hide_frame", CarViewPrefs.isSpeedBubbleHideFrame(getCarContext()))).build());
        // Only the wyn source omits the transparency row.
        if (!equals2) {
            addItem.addItem(new Row.Builder().setTitle(this.strings.getString(R.string.speed_bubble_background_transparency)).addText(AndroidUtil.getLocalizedFormat(this.strings.getCarContext(), R.string.speed_bubble_background_transparency_value, CarViewPrefs.getSpeedBubbleTransparency(getCarContext()))).setOnClickListener(new ClickListener(this, 4)).build());
        }
        // Road alerts appear only when the source is neither waze nor wyn.
        if (!z) {
            addItem.addItem(build3);
        }
        // Only waze gets the display row, wired to ClickListener code 0.
        if (equals) {
            addItem.addItem(new Row.Builder().setTitle(this.strings.getString(R.string.waze_display_title)).addText(this.strings.getString(R.string.waze_display_description)).setOnClickListener(new ClickListener(this, 0)).build());
        }
        // The left-control and move-button toggles always close the list, whatever the source.
        addItem.addItem(build4).addItem(build5);
        return new ListTemplate.Builder().setTitle(this.strings.getString(R.string.speed_bubble_section)).setHeaderAction(Action.BACK).setSingleList(addItem.build()).build();
    }
}
