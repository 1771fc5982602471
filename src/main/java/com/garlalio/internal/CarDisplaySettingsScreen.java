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

/**
 * Sub-screen "Màn hình xe" — các setting hiển thị trên xe. Gồm:
 * <ul>
 *   <li>D-pad mode (prefs key {@code car_dpad_mode})</li>
 *   <li>Auto fullscreen (prefs key {@code youtube_auto_fullscreen_car})</li>
 *   <li>Fullscreen recovery (prefs key {@code fullscreen_recovery_car})</li>
 *   <li>Vị trí nút menu</li>
 *   <li>Bố cục điều khiển trái</li>
 * </ul>
 */
public final class CarDisplaySettingsScreen extends Screen {
    public final PlayerScreen settings;
    public final SharedPreferences prefs;

    public CarDisplaySettingsScreen(PlayerScreen s, CarContext ctx) {
        super(ctx);
        this.settings = s;
        // Preferences are fetched once here. Each call to onGetTemplate still reads the current
        // values through CarViewPrefs.
        this.prefs = CarViewPrefs.getCarviewPreferences(ctx);
    }

    /**
     * The template is rebuilt on every call, so the toggles and labels show the stored values at
     * that moment.
     */
    @Override
    public Template onGetTemplate() {
        // The initial checked state comes from the CarViewPrefs getter, while the key string is passed
        // separately. Both must refer to the same preference.
        Row dpad = new Row.Builder()
                .setTitle(settings.getString(R.string.dpad_mode))
                .addText(settings.getString(R.string.dpad_mode_description))
                .setToggle(PlayerScreen.createToggle(settings, prefs, "car_dpad_mode",
                        CarViewPrefs.isCarDpadMode(getCarContext())))
                .build();
        Row autoFs = new Row.Builder()
                .setTitle(settings.getString(R.string.youtube_auto_fullscreen_car))
                .setToggle(PlayerScreen.createToggle(settings, prefs, "youtube_auto_fullscreen_car",
                        CarViewPrefs.isYoutubeAutoFullscreenCar(getCarContext())))
                .build();
        // The label shows the current menu position. Listener code 0 opens its sub-screen, and
        // code 1 is used for the left-control row.
        Row menuPos = new Row.Builder()
                .setTitle(settings.getString(R.string.control_menu_position))
                .addText(PlayerScreen.positionLabel(settings,
                        CarViewPrefs.getControlMenuPosition(getCarContext())))
                .setOnClickListener(new ScreenPushClickListener2(this, 0))
                .build();
        Row recovery = new Row.Builder()
                .setTitle(settings.getString(R.string.cva_fullscreen_recovery))
                .addText(settings.getString(R.string.cva_fullscreen_recovery_description))
                .setToggle(PlayerScreen.createToggle(settings, prefs, "fullscreen_recovery_car",
                        CarViewPrefs.isFullscreenRecoveryCar(getCarContext())))
                .build();
        Row leftControl = new Row.Builder()
                .setTitle(settings.getString(R.string.left_control_section))
                .addText(settings.getString(R.string.left_control_section_description))
                .setOnClickListener(new ScreenPushClickListener2(this, 1))
                .build();
        // The order of addItem calls sets the order shown on the car, not the order the rows are
        // built. Recovery comes before menu position.
        return new ListTemplate.Builder()
                .setTitle(settings.getString(R.string.car_display_section))
                .setHeaderAction(Action.BACK)
                .setSingleList(new ItemList.Builder()
                        .addItem(dpad)
                        .addItem(autoFs)
                        .addItem(recovery)
                        .addItem(menuPos)
                        .addItem(leftControl)
                        .build())
                .build();
    }
}
