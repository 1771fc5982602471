/*
 * Car settings list with one row per setting. Each row shows the setting's current value read from
 * CarViewPrefs, and a NavigationClickListener with its own index from 0 to 6 opens the matching
 * detail. A version row at the end has no click action. The constructor registers a preference
 * change listener and a lifecycle observer, and the list is rebuilt each time the host asks for a
 * template.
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

public final class SettingsScreen extends Screen {
	public final PlayerScreen app;
	public final SharedPreferences prefs;
	/**
	 * Kept in a field because SharedPreferences holds its change listeners weakly; without this
	 * reference the listener could be collected and stop firing.
	 */
	public final PrefsChangeRouter prefsListener;

	public SettingsScreen(PlayerScreen app, CarContext carContext) {
		super(carContext);
		this.app = app;
		this.prefs = CarViewPrefs.getCarviewPreferences(carContext);
		this.prefsListener = new PrefsChangeRouter(this, 3);
		// Registered before any template is requested, so preference changes made while the screen
		// is open can reach the listener.
		this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		getLifecycle().addObserver(new ScreenLifecycleObserver(this, 3));
	}

	@Override
	public final Template onGetTemplate() {
		String language = CarViewPrefs.getAppLanguage(getCarContext());
		String languageName;
		boolean speedWidgetEnabled = CarViewPrefs.isVietmapSpeedWidgetAa(getCarContext());
		// Codes other than "en", "th" and "ro", including null, fall through to the language_vi
		// label.
		if ("en".equals(language)) {
			languageName = this.app.getString(R.string.language_en);
		} else if ("th".equals(language)) {
			languageName = this.app.getString(R.string.language_th);
		} else if ("ro".equals(language)) {
			languageName = this.app.getString(R.string.language_ro);
		} else {
			languageName = this.app.getString(R.string.language_vi);
		}
		Row languageRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.language_section))
				.addText(languageName)
				.setOnClickListener(new NavigationClickListener(this, 0))
				.build();
		Row voiceRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.voice_control_section))
				.addText(this.app.getString(CarViewPrefs.isVoiceControlEnabled(getCarContext())
						? R.string.setting_status_enabled
						: R.string.setting_status_disabled))
				.setOnClickListener(new NavigationClickListener(this, 1))
				.build();
		Row mediaKeyRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.media_key_section))
				.addText(this.app.getString(R.string.media_key_binding_description))
				.setOnClickListener(new NavigationClickListener(this, 2))
				.build();
		Row qualityRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.playback_section))
				.addText(PlayerScreen.qualityLabel(this.app, CarViewPrefs.getYoutubeVideoQuality(getCarContext())))
				.setOnClickListener(new NavigationClickListener(this, 3))
				.build();
		Row controlPositionRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.car_display_section))
				.addText(PlayerScreen.positionLabel(this.app, CarViewPrefs.getControlMenuPosition(getCarContext())))
				.setOnClickListener(new NavigationClickListener(this, 4))
				.build();
		// Shows the enabled or disabled status text, depending on the speed widget preference read
		// above.
		Row speedBubbleRow = new Row.Builder()
				.setTitle(this.app.getString(R.string.speed_bubble_section))
				.addText(this.app.getString(speedWidgetEnabled ? R.string.setting_status_enabled : R.string.setting_status_disabled))
				.setOnClickListener(new NavigationClickListener(this, 5))
				.build();
		// The version text passed to the app_version format is the fixed string "1.0.0".
		Object[] formatArgs = new Object[]{"1.0.0"};
		Row versionRow = new Row.Builder()
				.setTitle(AndroidUtil.getLocalizedFormat(this.app.getCarContext(), R.string.app_version, formatArgs))
				.build();
		// Rows are shown in this order: language, maps guidance, voice, media key, quality,
		// control position, speed bubble, version. The click indices therefore do not follow
		// display order; maps guidance is second on screen but uses index 6.
		return new ListTemplate.Builder()
				.setTitle(this.app.getString(R.string.settings_title))
				.setHeaderAction(Action.BACK)
				.setSingleList(new ItemList.Builder()
						.addItem(languageRow)
						.addItem(new Row.Builder()
								.setTitle(this.app.getString(R.string.maps_guidance_title))
								.setOnClickListener(new NavigationClickListener(this, 6))
								.build())
						.addItem(voiceRow)
						.addItem(mediaKeyRow)
						.addItem(qualityRow)
						.addItem(controlPositionRow)
						.addItem(speedBubbleRow)
						.addItem(versionRow)
						.build()).build();
	}
}
