/*
 * Car screen that lets the user pick the speed bubble's background transparency from a list and
 * marks the stored value as selected. Each row's click goes to a ValueClickListener with code 2
 * and that row's value. The constructor registers a preference change listener and a lifecycle
 * observer for this screen, both built with code 7.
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

public final class SpeedBubbleScreen2 extends Screen {
  public final PlayerScreen settings;
  public final SharedPreferences prefs;
  public final PrefsChangeRouter prefsListener;

  public SpeedBubbleScreen2(PlayerScreen settings, CarContext carContext) {
    super(carContext);
    this.settings = settings;
    prefs = CarViewPrefs.getCarviewPreferences(carContext);
    prefsListener = new PrefsChangeRouter(this, 7);
    // The listener is kept in a field because SharedPreferences holds registered listeners only
    // weakly.
    prefs.registerOnSharedPreferenceChangeListener(prefsListener);
    getLifecycle().addObserver(new ScreenLifecycleObserver(this, 7));
  }

  @Override
  public Template onGetTemplate() {
    int currentValue = CarViewPrefs.getSpeedBubbleTransparency(getCarContext());
    ItemList.Builder builder = new ItemList.Builder();
    // A stored value off the 25-step grid gets its own selected row first. For 40 the rows read 40
    // (selected), 0, 25, 50, 75, 100, while a stored 50 just marks the existing row.
    if (currentValue % 25 != 0) {
      builder.addItem(buildOption(currentValue, currentValue));
    }
    for (int value = 0; value <= 100; value += 25) {
      builder.addItem(buildOption(value, currentValue));
    }
    return new ListTemplate.Builder()
        .setTitle(settings.getString(R.string.speed_bubble_background_transparency))
        .setHeaderAction(Action.BACK)
        .setSingleList(builder.build())
        .build();
  }

  public Row buildOption(int value, int currentValue) {
    Row.Builder builder = new Row.Builder()
        .setTitle(
            AndroidUtil.getLocalizedFormat(
                settings.getCarContext(),
                R.string.speed_bubble_background_transparency_value,
                new Object[] {value}))
        .setOnClickListener(new ValueClickListener(this, value, 2));
    if (value == currentValue) {
      builder.addText(settings.getString(R.string.language_selected));
    }
    return builder.build();
  }
}
