/*
 * Builds the settings screen and keeps it in step with stored preferences. onCreate finds each
 * control in activity_settings, sets it from stored values (mostly through CarViewPrefs, plus a
 * separate browser preferences file), and for most controls attaches the change listener only
 * after that first value is set. onResume re-reads the speed bubble and Waze switches, runs the
 * status refresh task and registers four SharedPreferences listeners. onPause unregisters those
 * same listeners, so preference callbacks reach this screen only while it is resumed.
 * refreshVisibility, refreshVietmapStatus and refreshWazeStatus decide which panels show and what
 * status text appears, based on the chosen speed source, granted permissions and the stored reader
 * state.
 */
package com.garlalio.youtube;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.garlalio.internal.AppIntegrityChecker;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.AudioResetListener;
import com.garlalio.internal.AutoSupport;
import com.garlalio.internal.BaseKey;
import com.garlalio.internal.BoxModeHelper;
import com.garlalio.internal.BoxModeSwitchListener;
import com.garlalio.internal.LayoutOwner;
import com.garlalio.internal.CheckUtils;
import com.garlalio.internal.ChoiceClickListener;
import com.garlalio.internal.LauncherState;
import com.garlalio.internal.DispatchRunnable4;
import com.garlalio.internal.DistanceLinkController;
import com.garlalio.internal.DistanceTracker;
import com.garlalio.internal.DragTouchListener;
import com.garlalio.internal.MediaActionClickListener;
import com.garlalio.internal.ProgressLabelListener;
import com.garlalio.internal.PrefRadioListener;
import com.garlalio.internal.PreferenceToggleListener2;
import com.garlalio.internal.Preconditions2;
import com.garlalio.internal.RadioCheckListener;
import com.garlalio.internal.RadioCheckListener2;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.RootLayoutHelper;
import com.garlalio.internal.ScheduledTask;
import com.garlalio.internal.SectionToggleListener;
import com.garlalio.internal.ServiceFeature;
import com.garlalio.internal.SessionStore;
import com.garlalio.internal.SettingsChoiceClickListener;
import com.garlalio.internal.SettingsItemClickListener;
import com.garlalio.internal.SettingsPrefsListener;
import com.garlalio.internal.SettingsToggleListener2;
import com.garlalio.internal.SpeedWidgetController;
import com.garlalio.internal.ToggleListener;
import com.garlalio.internal.WidgetPositionTask;
import com.garlalio.internal.WidgetSetupHelper;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.List;

public final class SettingsActivity extends Activity {
    /**
     * Action keys stored for the media buttons. Index i pairs with mediaActionLabels[i], and
     * bindKeyBinding relies on that pairing. The last entry, "none" at index 5, also supplies the
     * label shown for any key that matches nothing.
     */
    public static final String[] mediaActionKeys = {
            "previous", "next", "voice_search", "rewind", "fast_forward", "none"
    };
    /**
     * Labels parallel to mediaActionKeys. Both arrays must keep the same length and order, or a
     * stored key would show another action's label.
     */
    public static final int[] mediaActionLabels = {
            R.string.media_action_previous,
            R.string.media_action_next,
            R.string.media_action_voice_search,
            R.string.media_action_rewind,
            R.string.media_action_fast_forward,
            R.string.media_action_none
    };
    /**
     * Labels indexed by the stored video fit mode. bindVideoFit maps any mode outside 0..2 to
     * index 0, so this array's length sets the valid range.
     */
    public static final int[] videoFitLabels = {
            R.string.video_fit_contain,
            R.string.video_fit_cover,
            R.string.video_fit_fill
    };

    /**
     * Views that later refresh methods update are kept in fields. They stay null until onCreate
     * assigns them, which is why refreshVisibility, refreshWazeStatus and onResume test several of
     * them for null before use.
     */
    public Switch voiceControlSwitch;
    public Button setupWazeButton;
    public TextView wazeStatusView;
    public Button microphoneButton;
    public View vietmapActionsView;
    public View vietmapRoadAlertView;
    public View vietmapSourceView;
    public View wazeSourceView;
    /**
     * Created near the end of onCreate and closed in onPause. refreshVietmapStatus reads
     * isRunning() from it to choose the phone panel label.
     */
    public SessionStore phonePanelController;
    public Button phoneScreenButton;
    public Button vietmapPermissionButton;
    public TextView connectionStatusView;
    public TextView wazeSetupDescription;
    public TextView safetyNoticeView;
    /**
     * Runnable queued on connectionStatusView. onResume removes any queued copy before running it
     * directly, and onPause removes it again, so no queued run from this field outlives a pause.
     */
    public final ScheduledTask refreshRunnable = new ScheduledTask(this, 18);
    /**
     * The four listeners share one class and differ only by the integer passed. Each is registered
     * on a different preferences file in onResume and unregistered in onPause. Unregistering
     * matches the same instance, and SharedPreferences keeps only weak references to listeners, so
     * these must stay fields rather than being created inline.
     */
    public final SettingsPrefsListener appConfigListener = new SettingsPrefsListener(this, 0);
    public final SettingsPrefsListener vietmapWidgetListener = new SettingsPrefsListener(this, 1);
    public final SettingsPrefsListener settingsListener = new SettingsPrefsListener(this, 2);
    public final SettingsPrefsListener wazeReaderListener = new SettingsPrefsListener(this, 3);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntegrityChecker.checkAppName(this);
        setContentView(R.layout.activity_settings);
        View settingsRoot = findViewById(R.id.settings_root);
        Preconditions2.applyWindowInsets(settingsRoot);
        TextView versionView = findViewById(R.id.settings_version);
        versionView.setText(getString(R.string.app_version, "1.0.0"));
        Button appUpdateButton = findViewById(R.id.app_update_button);
        TextView appUpdateStatus = findViewById(R.id.app_update_status);
        appUpdateButton.setText(R.string.caviauto_update_title);
        appUpdateStatus.setText(R.string.caviauto_update_channel);
        appUpdateButton.setOnClickListener(new SettingsItemClickListener(this, 0));
        // Fetched once and handed to most listeners, so writes go to the same file that the setup
        // code below reads through CarViewPrefs.getCarviewPreferences.
        SharedPreferences preferences = CarViewPrefs.getCarviewPreferences(this);
        Switch boxModeEnabledSwitch = findViewById(R.id.box_mode_enabled);
        View boxDuoChooseAppsButton = findViewById(R.id.box_duo_choose_apps);
        // When box mode is already active (locked), the switch is forced on and disabled, and the
        // app chooser is disabled too. Otherwise the switch mirrors the stored "box_mode" flag and
        // the chooser is enabled only while the switch is checked. Example: locked false and
        // box_mode true gives an enabled, checked switch and an enabled chooser.
        boolean locked = BoxModeHelper.isBoxModeEnabled(this);
        boxModeEnabledSwitch.setChecked(locked || CarViewPrefs.getCarviewPreferences(this).getBoolean("box_mode", false));
        boxModeEnabledSwitch.setEnabled(!locked);
        if (locked) {
            boxModeEnabledSwitch.setText(R.string.box_mode_duo_session);
        }
        boxDuoChooseAppsButton.setEnabled(!locked && boxModeEnabledSwitch.isChecked());
        boxModeEnabledSwitch.setOnCheckedChangeListener(new BoxModeSwitchListener(this, preferences, boxDuoChooseAppsButton));
        boxDuoChooseAppsButton.setOnClickListener(new SettingsItemClickListener(this, 1));
        RadioGroup mediaEntryTarget = findViewById(R.id.media_entry_target);
        // State saving is turned off for the group and every child. Otherwise a checked state
        // restored after recreation could override the value read from preferences below.
        mediaEntryTarget.setSaveEnabled(false);
        for (int index = 0; index < mediaEntryTarget.getChildCount(); index++) {
            mediaEntryTarget.getChildAt(index).setSaveEnabled(false);
        }
        // The listener is cleared before check() so the programmatic selection is not delivered to
        // it, then a new listener is attached.
        mediaEntryTarget.setOnCheckedChangeListener(null);
        SharedPreferences targetPrefs = CarViewPrefs.getCarviewPreferences(this);
        // Any stored value other than "carview" or "fullscreen", including an unknown string,
        // falls back to "recent", so exactly one of the three buttons is checked.
        String mediaTarget = targetPrefs.getString("media_entry_target", "recent");
        if (!"carview".equals(mediaTarget) && !"fullscreen".equals(mediaTarget)) {
            mediaTarget = "recent";
        }
        mediaEntryTarget.check("carview".equals(mediaTarget)
                ? R.id.media_entry_carview
                : "fullscreen".equals(mediaTarget)
                ? R.id.media_entry_fullscreen : R.id.media_entry_recent);
        mediaEntryTarget.setOnCheckedChangeListener(new RadioCheckListener2(this, 0));
        // carAppIds and carAppFeatures are parallel arrays. Entry i of one must match entry i of
        // the other, because the loop indexes both by carAppIds.length.
        int[] carAppIds = new int[]{
                R.id.car_app_carview,
                R.id.car_app_fullscreen,
                R.id.car_app_duoscreen,
                R.id.car_app_fullduo,
                R.id.car_app_offline
        };
        ServiceFeature[] carAppFeatures = new ServiceFeature[]{
                ServiceFeature.CARVIEW,
                ServiceFeature.FULLSCREEN,
                ServiceFeature.DUOSCREEN,
                ServiceFeature.FULLDUO,
                ServiceFeature.OFFLINE
        };
        for (int index = 0; index < carAppIds.length; index++) {
            Switch appSwitch = findViewById(carAppIds[index]);
            ServiceFeature feature = carAppFeatures[index];
            // Only the CARVIEW switch takes its text from this app's label as reported by the
            // package manager; the other switches keep their layout text.
            if (feature == ServiceFeature.CARVIEW) {
                appSwitch.setText(getApplicationInfo().loadLabel(getPackageManager()));
            }
            appSwitch.setChecked(LauncherState.isModeEnabled(this, feature));
            appSwitch.setOnCheckedChangeListener(new ToggleListener(9, this, feature));
        }
        findViewById(R.id.open_android_auto).setOnClickListener(new SettingsItemClickListener(this, 14));
        Switch followingSwitch = findViewById(R.id.following_distance_enabled);
        Button followingSetup = findViewById(R.id.following_distance_setup);
        TextView followingStatus = findViewById(R.id.following_distance_status);
        // Constructed for its work on the three views and not stored. onResume separately re-sets
        // the switch's checked state from DistanceTracker.
        new DistanceLinkController(this, followingSwitch, followingSetup, followingStatus);
        // Each support row gets a click listener carrying its URL resource. The Zalo row is bound
        // like the others but hidden when the support_show_zalo boolean resource is false.
        bindLink(R.id.support_telegram, R.string.support_telegram_url);
        bindLink(R.id.support_zalo, R.string.support_zalo_url);
        findViewById(R.id.support_zalo).setVisibility(getResources().getBoolean(R.bool.support_show_zalo) ? View.VISIBLE : View.GONE);
        bindLink(R.id.support_website, R.string.support_website_url);
        bindLink(R.id.support_facebook, R.string.support_facebook_url);
        bindLink(R.id.support_referral, R.string.support_referral_url);
        findViewById(R.id.qr_customize_button).setOnClickListener(new SettingsItemClickListener(this, 2));
        findViewById(R.id.maps_guidance_setup).setOnClickListener(new SettingsItemClickListener(this, 9));
        voiceControlSwitch = findViewById(R.id.voice_control_enabled);
        microphoneButton = findViewById(R.id.microphone_permission);
        Switch voiceAutoFirstSwitch = findViewById(R.id.voice_auto_play_first_result);
        Switch voiceAssistantSwitch = findViewById(R.id.voice_assistant_enabled);
        findViewById(R.id.cavi_options).setOnClickListener(new CaviOptionsClickListener(this));
        findViewById(R.id.car_greeting_arrival_settings).setOnClickListener(new SettingsItemClickListener(this, 11));
        findViewById(R.id.car_greeting_departure_settings).setOnClickListener(new SettingsItemClickListener(this, 12));
        findViewById(R.id.cavi_commands).setOnClickListener(new SettingsItemClickListener(this, 13));
        // The assistant switch is editable only while voice control is on. The voice control
        // listener attached further down is given this switch and the auto-play switch.
        voiceAssistantSwitch.setChecked(CarViewPrefs.isVoiceAssistantEnabled(this));
        voiceAssistantSwitch.setEnabled(CarViewPrefs.isVoiceControlEnabled(this));
        voiceAssistantSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 18));
        Switch autoAAFullscreenSwitch = findViewById(R.id.auto_fullscreen_car);
        Switch carDpadModeSwitch = findViewById(R.id.car_dpad_mode);
        carDpadModeSwitch.setChecked(CarViewPrefs.isCarDpadMode(this));
        carDpadModeSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 19));
        Switch cvaFullscreenRecoverySwitch = findViewById(R.id.cva_fullscreen_recovery);
        Switch autoFullscreenPhoneSwitch = findViewById(R.id.auto_fullscreen_phone);
        Switch browserDesktopModeSwitch = findViewById(R.id.browser_desktop_mode);
        Switch browserButtonEnabledSwitch = findViewById(R.id.browser_button_enabled);
        Switch playlistScrollButtonSwitch = findViewById(R.id.playlist_scroll_button_enabled);
        Switch autoResumeOnCarStartSwitch = findViewById(R.id.auto_resume_on_aa_start);
        Switch preferPlaylistNextSwitch = findViewById(R.id.prefer_playlist_next);
        preferPlaylistNextSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("prefer_playlist_next", false));
        preferPlaylistNextSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 21));
        Switch playbackWatchdogSwitch = findViewById(R.id.playback_watchdog_enabled);
        Switch speedBubbleEnabledSwitch = findViewById(R.id.speed_bubble_enabled);
        Switch speedBubbleRoadAlertsSwitch = findViewById(R.id.speed_bubble_road_alerts_enabled);
        Switch speedBubbleReloadButtonSwitch = findViewById(R.id.speed_bubble_reload_button_enabled);
        Switch speedBubbleMoveButtonSwitch = findViewById(R.id.speed_bubble_move_button_enabled);
        Switch vietmapAutoStartSwitch = findViewById(R.id.vietmap_auto_start_enabled);
        Switch mediaWidgetKeepVisibleSwitch = findViewById(R.id.media_widget_keep_bubbles_visible);
        Switch mediaWidgetHideTitleSwitch = findViewById(R.id.media_widget_hide_song_title);
        Switch mediaWidgetHideCurrentSpeedSwitch = findViewById(R.id.media_widget_hide_current_speed);
        RadioGroup appLanguageGroup = findViewById(R.id.app_language);
        RadioGroup controlPositionGroup = findViewById(R.id.control_menu_position);
        RadioGroup speedBubbleSource = findViewById(R.id.speed_bubble_source);
        setupWazeButton = findViewById(R.id.setup_waze);
        vietmapPermissionButton = findViewById(R.id.vietmap_auto_open_permission);
        wazeSetupDescription = findViewById(R.id.external_speed_warning);
        wazeStatusView = findViewById(R.id.waze_permission_status);
        safetyNoticeView = findViewById(R.id.safety_notice_content);
        vietmapActionsView = findViewById(R.id.vietmap_primary_actions);
        connectionStatusView = findViewById(R.id.vietmap_connection_status);
        vietmapRoadAlertView = findViewById(R.id.vietmap_road_alert_settings);
        vietmapSourceView = findViewById(R.id.vietmap_source_settings);
        wazeSourceView = findViewById(R.id.waze_source_settings);
        // sectionIds and groupIds are parallel, so header i goes with group i. Each listener
        // receives the shared sections and groups arrays while the loop is still filling them. By
        // the time any click can arrive the loop has finished, so every slot is set.
        int[] sectionIds = new int[]{
                R.id.settings_section_support,
                R.id.settings_section_language,
                R.id.settings_section_car_apps,
                R.id.settings_section_box,
                R.id.settings_section_voice,
                R.id.settings_section_greetings,
                R.id.settings_section_media_keys,
                R.id.settings_section_playback,
                R.id.settings_section_audio,
                R.id.settings_section_interface,
                R.id.settings_section_distance,
                R.id.settings_section_speed_bubble,
                R.id.settings_section_safety_notice
        };
        int[] groupIds = new int[]{
                R.id.settings_group_support,
                R.id.settings_group_language,
                R.id.settings_group_car_apps,
                R.id.settings_group_box,
                R.id.settings_group_voice,
                R.id.settings_group_greetings,
                R.id.settings_group_media_keys,
                R.id.settings_group_playback,
                R.id.settings_group_audio,
                R.id.settings_group_interface,
                R.id.settings_group_distance,
                R.id.settings_group_speed_bubble,
                R.id.settings_group_safety_notice
        };
        final TextView[] sections = new TextView[sectionIds.length];
        final View[] groups = new View[groupIds.length];
        for (int index = 0; index < sectionIds.length; index++) {
            sections[index] = findViewById(sectionIds[index]);
            groups[index] = findViewById(groupIds[index]);
            sections[index].setOnClickListener(new SectionToggleListener(this, groups, index, sections, sectionIds, 1));
        }
        RootLayoutHelper.apply(settingsRoot);
        Switch fordAudioSwitch = findViewById(R.id.ford_audio_compatibility);
        fordAudioSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("ford_audio_compatibility", false));
        fordAudioSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 20));
        Switch audioEffectsSwitch = findViewById(R.id.audio_effects_enabled);
        // Boost spans 0..12 and bass and treble span -6..6 in stored units. bindSeekBar shifts
        // each range to a 0-based bar; for example, bass gets max 12, and a stored -2 becomes
        // progress 4.
        SeekBar audioBoostSeek = bindSeekBar(preferences, R.id.audio_boost, R.id.audio_boost_value, R.string.audio_boost_value, "audio_boost_db", 0, 12);
        SeekBar audioBassSeek = bindSeekBar(preferences, R.id.audio_bass, R.id.audio_bass_value, R.string.audio_bass_value, "audio_bass_db", -6, 6);
        SeekBar audioTrebleSeek = bindSeekBar(preferences, R.id.audio_treble, R.id.audio_treble_value, R.string.audio_treble_value, "audio_treble_db", -6, 6);
        // The three sliders start enabled only when effects are on. The effects switch listener is
        // given all three so it has them for later changes.
        audioEffectsSwitch.setChecked(preferences.getBoolean("audio_effects_enabled", false));
        audioBoostSeek.setEnabled(audioEffectsSwitch.isChecked());
        audioBassSeek.setEnabled(audioEffectsSwitch.isChecked());
        audioTrebleSeek.setEnabled(audioEffectsSwitch.isChecked());
        audioEffectsSwitch.setOnCheckedChangeListener(
                new SettingsToggleListener2(preferences, audioBoostSeek, audioBassSeek, audioTrebleSeek));
        // The reset listener receives every control it covers, including the Ford compatibility
        // switch, along with the shared preferences.
        findViewById(R.id.audio_reset).setOnClickListener(
                new AudioResetListener(preferences, audioEffectsSwitch, fordAudioSwitch, audioBoostSeek, audioBassSeek, audioTrebleSeek, 2));
        // The auto-play-first switch is enabled only while voice control, set one line above, is
        // checked.
        voiceControlSwitch.setChecked(CarViewPrefs.isVoiceControlEnabled(this));
        voiceAutoFirstSwitch.setChecked(CarViewPrefs.isVoiceAutoPlayFirstResult(this));
        voiceAutoFirstSwitch.setEnabled(voiceControlSwitch.isChecked());
        checkLanguage(appLanguageGroup, CarViewPrefs.getAppLanguage(this));
        String controlPosition = CarViewPrefs.getControlMenuPosition(this);
        // Any stored value other than "right" or "bottom", including null, selects the left
        // position.
        controlPositionGroup.check(
                "right".equals(controlPosition)
                        ? R.id.control_menu_position_right
                        : "bottom".equals(controlPosition)
                        ? R.id.control_menu_position_bottom : R.id.control_menu_position_left);
        // Each of the six gesture buttons gets its own preference key, plus the third argument to
        // getMediaButtonAction as the default action. For example, a double press of previous
        // defaults to "voice_search" and a long press of next to "fast_forward".
        bindKeyBinding(preferences, R.id.media_previous_click_action, R.string.media_gesture_click, "media_previous_click_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_click_action", "previous"));
        bindKeyBinding(preferences, R.id.media_previous_double_action, R.string.media_gesture_double, "media_previous_double_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_double_action", "voice_search"));
        bindKeyBinding(preferences, R.id.media_previous_long_action, R.string.media_gesture_long, "media_previous_long_action", CarViewPrefs.getMediaButtonAction(this, "media_previous_long_action", "none"));
        bindKeyBinding(preferences, R.id.media_next_click_action, R.string.media_gesture_click, "media_next_click_action", CarViewPrefs.getMediaButtonAction(this, "media_next_click_action", "next"));
        bindKeyBinding(preferences, R.id.media_next_double_action, R.string.media_gesture_double, "media_next_double_action", CarViewPrefs.getMediaButtonAction(this, "media_next_double_action", "none"));
        bindKeyBinding(preferences, R.id.media_next_long_action, R.string.media_gesture_long, "media_next_long_action", CarViewPrefs.getMediaButtonAction(this, "media_next_long_action", "fast_forward"));
        Button videoFitModeButton = findViewById(R.id.video_fit_mode);
        Button videoQualityButton = findViewById(R.id.video_quality_setting);
        bindVideoFit(videoFitModeButton, CarViewPrefs.getYoutubeVideoFitMode(this));
        // The quality label goes through formatQuality, so "auto" in any letter case shows the
        // localized auto text. Other values are passed to BaseKey.appendSuffix with "p".
        videoQualityButton.setText(getString(R.string.setting_value, getString(R.string.video_resolution), formatQuality(CarViewPrefs.getYoutubeVideoQuality(this))));
        videoFitModeButton.setOnClickListener(new SettingsChoiceClickListener(this, preferences, videoFitModeButton, 0));
        videoQualityButton.setOnClickListener(new SettingsChoiceClickListener(this, preferences, videoQualityButton, 1));
        autoAAFullscreenSwitch.setChecked(CarViewPrefs.isYoutubeAutoFullscreenCar(this));
        cvaFullscreenRecoverySwitch.setChecked(CarViewPrefs.isFullscreenRecoveryCar(this));
        autoFullscreenPhoneSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("youtube_auto_fullscreen_phone", false));
        // Desktop mode lives in its own "carview_web_browser" file. Its listener below therefore
        // receives browserPreferences instead of the shared preferences object.
        SharedPreferences browserPreferences = getSharedPreferences("carview_web_browser", MODE_PRIVATE);
        browserDesktopModeSwitch.setChecked(browserPreferences.getBoolean("desktop_mode", false));
        browserButtonEnabledSwitch.setChecked(CarViewPrefs.isControlEnabled(this, "browser_button_enabled"));
        playlistScrollButtonSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("playlist_scroll_button_enabled", true));
        autoResumeOnCarStartSwitch.setChecked(CarViewPrefs.isAutoResumeOnAaStart(this));
        playbackWatchdogSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("playback_watchdog_enabled", false));
        speedBubbleEnabledSwitch.setChecked(CarViewPrefs.isVietmapSpeedWidgetAa(this));
        speedBubbleRoadAlertsSwitch.setChecked(CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(this));
        vietmapAutoStartSwitch.setChecked(CarViewPrefs.isVietmapAutoStartEnabled(this));
        mediaWidgetKeepVisibleSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_keep_bubbles_visible", false));
        mediaWidgetHideTitleSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_song_title", false));
        mediaWidgetHideCurrentSpeedSwitch.setChecked(CarViewPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_current_speed", false));
        String speedSource = CarViewPrefs.getSpeedBubbleSource(this);
        speedBubbleSource.check("waze".equals(speedSource)
                ? R.id.speed_source_waze
                : "wyn".equals(speedSource)
                ? R.id.speed_source_wyn : R.id.speed_source_vietmap);
        // Runs only after all four panel fields have been assigned above. Called any earlier, its
        // null check would make it return without doing anything.
        refreshVisibility();
        // These listeners are attached after the setChecked and check calls above, so those
        // initial values are not delivered to them as changes.
        voiceControlSwitch.setOnCheckedChangeListener(
                new SettingsToggleListener2(this, preferences, voiceAutoFirstSwitch, voiceAssistantSwitch));
        voiceAutoFirstSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 0));
        appLanguageGroup.setOnCheckedChangeListener(new RadioCheckListener2(this, 1));
        autoAAFullscreenSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 1));
        cvaFullscreenRecoverySwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 2));
        autoFullscreenPhoneSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 3));
        browserDesktopModeSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(browserPreferences, 4));
        browserButtonEnabledSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 5));
        playlistScrollButtonSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 6));
        controlPositionGroup.setOnCheckedChangeListener(new PrefRadioListener(preferences, 1));
        SeekBar leftControlScaleSeek = findViewById(R.id.left_control_scale);
        TextView leftControlScaleValue = findViewById(R.id.left_control_scale_value);
        // The range is 75..400 percent: max 325 plus an offset of 75. A stored 100 becomes
        // progress 25, and the label shows 25 + 75 = 100. The listener gets the same offset of 75
        // to add back.
        leftControlScaleSeek.setMax(325);
        leftControlScaleSeek.setProgress(CarViewPrefs.getLeftMenuScale(this) - 75);
        leftControlScaleValue.setText(getString(R.string.left_control_size_value, leftControlScaleSeek.getProgress() + 75));
        leftControlScaleSeek.setOnSeekBarChangeListener(new ProgressLabelListener(this, 75, leftControlScaleValue, R.string.left_control_size_value, preferences, "left_menu_scale_percent"));
        bindSwitch(R.id.left_control_apps, preferences, "left_control_apps");
        bindSwitch(R.id.left_control_search, preferences, "left_control_search");
        bindSwitch(R.id.left_control_voice, preferences, "left_control_voice");
        bindSwitch(R.id.left_control_previous, preferences, "left_control_previous");
        bindSwitch(R.id.left_control_play_pause, preferences, "left_control_play_pause");
        bindSwitch(R.id.left_control_next, preferences, "left_control_next");
        bindSwitch(R.id.left_control_back, preferences, "left_control_back");
        bindSwitch(R.id.left_control_home, preferences, "left_control_home");
        bindSwitch(R.id.left_control_refresh, preferences, "left_control_refresh");
        bindSwitch(R.id.left_control_video_scale, preferences, "left_control_video_scale");
        // This toggle is stored under "left_control_vietmap_widget", not under a speed_bubble key,
        // so code that reads it must use that name.
        bindSwitch(R.id.left_control_speed_bubble, preferences, "left_control_vietmap_widget");
        SeekBar speedBubbleScaleSeek = findViewById(R.id.speed_bubble_scale);
        TextView speedBubbleScaleValue = findViewById(R.id.speed_bubble_scale_value);
        // The range is 60..220 percent with an offset of 60; a stored 100 gives progress 40, and
        // the label shows 40 + 60 = 100.
        speedBubbleScaleSeek.setMax(160);
        speedBubbleScaleSeek.setProgress(CarViewPrefs.getSpeedBubbleScale(this) - 60);
        speedBubbleScaleValue.setText(getString(R.string.speed_bubble_size_value, speedBubbleScaleSeek.getProgress() + 60));
        speedBubbleScaleSeek.setOnSeekBarChangeListener(new ProgressLabelListener(this, 60, speedBubbleScaleValue, R.string.speed_bubble_size_value, preferences, "speed_bubble_scale_percent"));
        Switch speedBubbleVertical = findViewById(R.id.speed_bubble_vertical);
        speedBubbleVertical.setChecked(CarViewPrefs.isSpeedBubbleVertical(this));
        speedBubbleVertical.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 7));
        Switch speedBubbleHideFrame = findViewById(R.id.speed_bubble_hide_frame);
        speedBubbleHideFrame.setChecked(CarViewPrefs.isSpeedBubbleHideFrame(this));
        speedBubbleHideFrame.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 8));
        SeekBar speedBubbleTransparencySeek = findViewById(R.id.speed_bubble_background_transparency);
        TextView speedBubbleTransparencyValue = findViewById(R.id.speed_bubble_background_transparency_value);
        // Transparency is stored directly as 0..100 with no shift, so the listener's offset is 0.
        speedBubbleTransparencySeek.setMax(100);
        speedBubbleTransparencySeek.setProgress(CarViewPrefs.getSpeedBubbleTransparency(this));
        speedBubbleTransparencyValue.setText(getString(R.string.speed_bubble_background_transparency_value, speedBubbleTransparencySeek.getProgress()));
        speedBubbleTransparencySeek.setOnSeekBarChangeListener(new ProgressLabelListener(this, 0, speedBubbleTransparencyValue, R.string.speed_bubble_background_transparency_value, preferences, "speed_bubble_background_transparency_percent"));
        FrameLayout speedBubblePreview = findViewById(R.id.speed_bubble_position_preview);
        View speedBubbleHandle = findViewById(R.id.speed_bubble_position_handle);
        // Posted to the preview instead of run at once. Before layout the preview reports zero
        // width and height, which leaves no room to place the handle in.
        speedBubblePreview.post(new WidgetPositionTask(this, speedBubblePreview, speedBubbleHandle, 1));
        speedBubbleHandle.setOnTouchListener(new DragTouchListener(this, speedBubblePreview));
        refreshWaze();
        autoResumeOnCarStartSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 9));
        playbackWatchdogSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 10));
        // onResume calls refreshSpeedBubble, and its bindSpeedSwitch call replaces this listener
        // with a ToggleListener keyed by "vietmap_speed_widget_aa".
        speedBubbleEnabledSwitch.setOnCheckedChangeListener(new ToggleListener(8, this, preferences));
        speedBubbleRoadAlertsSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 11));
        speedBubbleReloadButtonSwitch.setChecked(CarViewPrefs.isSpeedBubbleReloadButtonEnabled(this));
        speedBubbleReloadButtonSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 12));
        speedBubbleMoveButtonSwitch.setChecked(CarViewPrefs.isSpeedBubbleMoveButtonEnabled(this));
        speedBubbleMoveButtonSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 13));
        vietmapAutoStartSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 14));
        mediaWidgetKeepVisibleSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 15));
        mediaWidgetHideTitleSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 16));
        mediaWidgetHideCurrentSpeedSwitch.setOnCheckedChangeListener(new PreferenceToggleListener2(preferences, 17));
        // This listener is given the enabled switch. refreshSpeedBubble, which runs from onResume,
        // replaces it with a RadioCheckListener2.
        speedBubbleSource.setOnCheckedChangeListener(new RadioCheckListener(this, speedBubbleEnabledSwitch, 2));
        findViewById(R.id.connect_vietmap).setOnClickListener(new SettingsItemClickListener(this, 3));
        findViewById(R.id.open_vietmap).setOnClickListener(new SettingsItemClickListener(this, 4));
        phonePanelController = new SessionStore(this);
        phoneScreenButton = findViewById(R.id.vietmap_phone_screen);
        // The phone screen row shows only when AutoSupport.isPhoneScreenAvailable() returns true;
        // its button is bound either way.
        findViewById(R.id.vietmap_phone_screen_actions).setVisibility(AutoSupport.isPhoneScreenAvailable() ? View.VISIBLE : View.GONE);
        phoneScreenButton.setOnClickListener(new SettingsItemClickListener(this, 5));
        vietmapPermissionButton.setOnClickListener(new SettingsItemClickListener(this, 6));
        setupWazeButton.setOnClickListener(new SettingsItemClickListener(this, 7));
        microphoneButton.setOnClickListener(new SettingsItemClickListener(this, 8));
        findViewById(R.id.settings_back).setOnClickListener(new SettingsItemClickListener(this, 10));
        // Permission-dependent buttons are set here and again in onResume, since the user can
        // grant permissions in system settings and come back to this screen.
        refreshMicPermission();
        refreshWazeStatus();
        // Once the app may draw overlays, the button is disabled and shows the granted text. Until
        // then it stays enabled and shows the grant prompt.
        boolean overlayReady = Settings.canDrawOverlays(this);
        vietmapPermissionButton.setEnabled(!overlayReady);
        vietmapPermissionButton.setText(overlayReady
                ? R.string.vietmap_auto_open_permission_granted
                : R.string.vietmap_auto_open_permission_grant);
        SpeedWidgetController.refresh(this);
        // When started with the open_speed_bubble extra, the speed bubble header is clicked
        // programmatically to expand its group. A task holding that header is then posted on the
        // root, so it runs after the current onCreate work.
        if (getIntent().getBooleanExtra("open_speed_bubble", false)) {
            View speedSection = findViewById(R.id.settings_section_speed_bubble);
            speedSection.performClick();
            findViewById(R.id.settings_root).post(new DispatchRunnable4(1, this, speedSection));
        }
    }

    @Override
    public final void onPause() {
        // Undoes what onResume starts: it closes the phone panel controller, drops any queued
        // refresh, and unregisters each listener from the same file with the same instance it was
        // registered with, before calling super.
        SessionStore controller = phonePanelController;
        if (controller != null) {
            controller.close();
        }
        connectionStatusView.removeCallbacks(refreshRunnable);
        getSharedPreferences("carview_app_configuration", MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(appConfigListener);
        getApplicationContext().getSharedPreferences("vietmap_speed_widget", MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(vietmapWidgetListener);
        CarViewPrefs.getCarviewPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsListener);
        getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(wazeReaderListener);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ((Switch) findViewById(R.id.following_distance_enabled)).setChecked(DistanceTracker.isFollowingDistanceEnabled(this));
        // Removing before running keeps an earlier queued copy from running again right after this
        // direct call.
        connectionStatusView.removeCallbacks(refreshRunnable);
        refreshRunnable.run();
        getSharedPreferences("carview_app_configuration", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(appConfigListener);
        RootLayoutHelper.apply(findViewById(R.id.settings_root));
        synchronized (RootLayoutHelper.class) {
            Context applicationContext = getApplicationContext();
            SharedPreferences configuration = applicationContext.getSharedPreferences("carview_app_configuration",
                    MODE_PRIVATE);
            long checkedAt = configuration.getLong("checked_at", 0L);
            long now = System.currentTimeMillis();
            if (applicationContext.getPackageName().equals(configuration.getString("app_id", "")) && checkedAt > 0L
                    && now >= checkedAt && now - checkedAt < 900000L) {
                // The stored configuration check is less than 15 minutes old; nothing else happens here.
            }
        }
        // Registered before refreshSpeedBubble and refreshWaze. Those calls rebind switches with
        // their listeners detached during setChecked, so the resync is not delivered to the switch
        // listeners.
        CarViewPrefs.getCarviewPreferences(this).registerOnSharedPreferenceChangeListener(settingsListener);
        refreshSpeedBubble();
        refreshWaze();
        getApplicationContext().getSharedPreferences("vietmap_speed_widget", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(vietmapWidgetListener);
        FrameLayout speedBubblePreview = findViewById(R.id.speed_bubble_position_preview);
        View speedBubbleHandle = findViewById(R.id.speed_bubble_position_handle);
        speedBubblePreview.post(new WidgetPositionTask(this, speedBubblePreview, speedBubbleHandle, 0));
        getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(wazeReaderListener);
        // Permission and overlay state is read again here because it may have changed in system
        // settings while the activity was paused.
        if (microphoneButton != null) {
            refreshMicPermission();
        }
        if (setupWazeButton != null) {
            refreshWazeStatus();
        }
        if (vietmapPermissionButton != null) {
            boolean overlayReady = Settings.canDrawOverlays(this);
            vietmapPermissionButton.setEnabled(!overlayReady);
            vietmapPermissionButton.setText(overlayReady
                    ? R.string.vietmap_auto_open_permission_granted
                    : R.string.vietmap_auto_open_permission_grant);
            SpeedWidgetController.refresh(this);
        }
    }

    /**
     * Treats the microphone button as one-way. Once RECORD_AUDIO is granted the button is
     * selected, disabled, and shows a check icon with the granted text. Until then it stays
     * enabled with the mic icon and grant text. It is called from onCreate, onResume and after
     * request code 201.
     */
    public final void refreshMicPermission() {
        boolean granted = checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
        microphoneButton.setSelected(granted);
        microphoneButton.setEnabled(!granted);
        microphoneButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
                granted ? R.drawable.ic_permission_check : R.drawable.ic_mic, 0, 0, 0);
        microphoneButton.setText(granted
                ? R.string.microphone_permission_granted
                : R.string.microphone_permission_grant);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 201 refreshes the microphone button and 202 refreshes the Waze or WYN status. Both
        // redraw from the current permission state, so grantResults itself is not read, and any
        // other code only reaches super.
        if (requestCode == 201) {
            refreshMicPermission();
        }
        if (requestCode == 202) {
            refreshWazeStatus();
        }
    }

    public final void refreshSpeedBubble() {
        // Pushes every stored speed bubble setting back into the views. Switches go through
        // bindSpeedSwitch, and the source group is checked while its listener is removed, so none
        // of these updates reach listeners as user edits. The two sliders use the same shifts as
        // onCreate: scale minus 60, transparency unchanged.
        bindSpeedSwitch(R.id.speed_bubble_enabled, "vietmap_speed_widget_aa", CarViewPrefs.isVietmapSpeedWidgetAa(this));
        bindSpeedSwitch(R.id.speed_bubble_road_alerts_enabled, "speed_bubble_road_alerts_enabled", CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(this));
        bindSpeedSwitch(R.id.speed_bubble_vertical, "speed_bubble_vertical", CarViewPrefs.isSpeedBubbleVertical(this));
        bindSpeedSwitch(R.id.speed_bubble_hide_frame, "speed_bubble_hide_frame", CarViewPrefs.isSpeedBubbleHideFrame(this));
        bindSpeedSwitch(R.id.speed_bubble_move_button_enabled, "speed_bubble_move_button_enabled", CarViewPrefs.isSpeedBubbleMoveButtonEnabled(this));
        bindSpeedSwitch(R.id.speed_bubble_reload_button_enabled, "speed_bubble_reload_button_enabled", CarViewPrefs.isSpeedBubbleReloadButtonEnabled(this));
        RadioGroup source = findViewById(R.id.speed_bubble_source);
        // Saving is disabled so a restored instance state cannot override the source just read
        // from preferences.
        source.setSaveEnabled(false);
        source.setOnCheckedChangeListener(null);
        String speedSource = CarViewPrefs.getSpeedBubbleSource(this);
        source.check("waze".equals(speedSource)
                ? R.id.speed_source_waze
                : "wyn".equals(speedSource) ? R.id.speed_source_wyn : R.id.speed_source_vietmap);
        // The group gets a RadioCheckListener2, which replaces the RadioCheckListener attached in
        // onCreate each time this runs.
        source.setOnCheckedChangeListener(new RadioCheckListener2(this, 2));
        ((SeekBar) findViewById(R.id.speed_bubble_scale)).setProgress(CarViewPrefs.getSpeedBubbleScale(this) - 60);
        ((SeekBar) findViewById(R.id.speed_bubble_background_transparency)).setProgress(CarViewPrefs.getSpeedBubbleTransparency(this));
        refreshVisibility();
    }

    public final void bindSpeedSwitch(int viewId, String key, boolean checked) {
        // Sets a switch without notifying anyone: the listener is removed, the checked state
        // applied, then a new ToggleListener for the key is attached. Saving is disabled so
        // restored state cannot override the preference, and each call replaces whatever listener
        // was there before.
        Switch view = findViewById(viewId);
        view.setSaveEnabled(false);
        view.setOnCheckedChangeListener(null);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(new ToggleListener(7, this, key));
    }

    public final void refreshWaze() {
        // Re-syncs the four Waze display switches through bindSpeedSwitch. It runs once in
        // onCreate and again on every onResume.
        bindSpeedSwitch(R.id.waze_cameras_enabled, "waze_cameras_enabled", CarViewPrefs.isWazeCamerasEnabled(this));
        bindSpeedSwitch(R.id.waze_road_alerts_enabled, "waze_road_alerts_enabled", CarViewPrefs.isWazeRoadAlertsEnabled(this));
        bindSpeedSwitch(R.id.waze_directions_enabled, "waze_directions_enabled", CarViewPrefs.isWazeDirectionsEnabled(this));
        bindSpeedSwitch(R.id.waze_no_passing_enabled, "waze_no_passing_enabled", CarViewPrefs.isWazeNoPassingEnabled(this));
    }

    public final void refreshVisibility() {
        // Returns early until onCreate has assigned all four panel fields, so calls made before
        // then change nothing.
        if (vietmapActionsView == null || vietmapRoadAlertView == null || vietmapSourceView == null || wazeSourceView == null) {
            return;
        }
        String source = CarViewPrefs.getSpeedBubbleSource(this);
        boolean vietmap = "vietmap".equals(source);
        // True only when the source is "vietmap", Vietmap is installed and no widget provider is
        // found. Example: with all three true, the road alert panel and the vertical switch are
        // hidden. If AutoSupport also reports support, the hide-current-speed switch is disabled
        // and shows the image-only text.
        boolean hiddenVietmapWidget = vietmap
                && LayoutOwner.isVietmapInstalled(this)
                && !LayoutOwner.hasWidgetProvider(this);
        boolean hideCurrentSpeedAvailable = !hiddenVietmapWidget || !AutoSupport.isSupported();
        findViewById(R.id.media_widget_hide_current_speed).setEnabled(hideCurrentSpeedAvailable);
        ((TextView) findViewById(R.id.media_widget_hide_current_speed_description)).setText(
                hideCurrentSpeedAvailable
                        ? R.string.media_widget_hide_current_speed_description
                        : R.string.media_widget_speed_image_only);
        // Background settings are hidden only for the "wyn" source, and the Waze display settings
        // show only for "waze".
        findViewById(R.id.speed_bubble_background_settings).setVisibility("wyn".equals(source) ? View.GONE : View.VISIBLE);
        findViewById(R.id.waze_display_settings).setVisibility("waze".equals(source) ? View.VISIBLE : View.GONE);
        // Any source other than "vietmap", whether waze, wyn or an unknown value, hides the
        // Vietmap panels and shows the shared Waze source panel instead.
        vietmapActionsView.setVisibility(vietmap ? View.VISIBLE : View.GONE);
        if (vietmap) {
            refreshVietmapStatus();
        }
        vietmapRoadAlertView.setVisibility(vietmap && !hiddenVietmapWidget ? View.VISIBLE : View.GONE);
        findViewById(R.id.speed_bubble_vertical).setVisibility(hiddenVietmapWidget ? View.GONE : View.VISIBLE);
        vietmapSourceView.setVisibility(vietmap ? View.VISIBLE : View.GONE);
        wazeSourceView.setVisibility(vietmap ? View.GONE : View.VISIBLE);
        // The Waze panel serves both the waze and wyn sources. Only its description and its status
        // text, set by refreshWazeStatus, differ between them.
        if (!vietmap) {
            if (wazeSetupDescription != null) {
                wazeSetupDescription.setText("wyn".equals(source)
                        ? R.string.wyn_setup_description
                        : R.string.waze_setup_description);
            }
            refreshWazeStatus();
        }
    }

    // Places the view inside the parent's padded area at the given fractions, each clamped to 0..1.
    public static void positionView(FrameLayout parent, View view, float xFraction, float yFraction) {
        float insetX = parent.getPaddingLeft();
        float insetY = parent.getPaddingTop();
        // maxX is the travel left after padding and view width, floored at 0, so a view wider than
        // the area stays at the left inset. Example: parent width 300, padding 10 on each side and
        // a view 80 wide give maxX 200. A fraction of 0.5 puts x at 10 + 100 = 110, and 1.7 is
        // clamped to 1, giving 210.
        float maxX = Math.max(0f, parent.getWidth() - parent.getPaddingRight() - view.getWidth() - insetX);
        float maxY = Math.max(0f, parent.getHeight() - parent.getPaddingBottom() - view.getHeight() - insetY);
        view.setX(insetX + maxX * Math.max(0f, Math.min(1f, xFraction)));
        view.setY(insetY + maxY * Math.max(0f, Math.min(1f, yFraction)));
    }

    public final void refreshVietmapStatus() {
        if (phoneScreenButton != null) {
            // Guarded because refreshVisibility can call this before onCreate has assigned
            // phoneScreenButton; phonePanelController is created just before that assignment.
            phoneScreenButton.setText(phonePanelController.isRunning()
                    ? R.string.launcher_phone_panel_on
                    : R.string.launcher_phone_panel_off);
        }
        int statusRes = WidgetSetupHelper.getStatusText(this);
        CharSequence statusText = getText(statusRes);
        // The text is set only when it changes, since refreshVisibility can call this method many
        // times with the same status.
        if (!TextUtils.equals(statusText, connectionStatusView.getText())) {
            connectionStatusView.setText(statusText);
        }
        // Only the connected status gets the first color; every other status resource gets the
        // second.
        connectionStatusView.setTextColor(statusRes == R.string.vietmap_connection_connected
                ? 0xFF70E0A8 : 0xFFB2C2D2);
    }

    public final void refreshWazeStatus() {
        // Returns early until onCreate has assigned both views, so calls from refreshVisibility or
        // a permission result before then change nothing.
        if (setupWazeButton == null || wazeStatusView == null) {
            return;
        }
        String source = CarViewPrefs.getSpeedBubbleSource(this);
        // For the wyn source the status follows the setup steps in order: location permission
        // (fine or coarse is enough), then this app's WazeSpeedService enabled as an accessibility
        // service, then ready. Example: location granted but the service off shows the
        // accessibility-required text and button.
        if ("wyn".equals(source)) {
            boolean hasLocation = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean accessibilityEnabled = false;
            AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
            if (accessibilityManager != null) {
                List<AccessibilityServiceInfo> services = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
                for (AccessibilityServiceInfo service : services) {
                    // Entries without resolve info or service info are skipped instead of
                    // dereferenced.
                    if (service.getResolveInfo() == null || service.getResolveInfo().serviceInfo == null) {
                        continue;
                    }
                    ServiceInfo info = service.getResolveInfo().serviceInfo;
                    // A match needs both this package name and the WazeSpeedService class name, so
                    // a same-named service in another package does not count.
                    if (getPackageName().equals(info.packageName)
                            && WazeSpeedService.class.getName().equals(info.name)) {
                        accessibilityEnabled = true;
                        break;
                    }
                }
            }
            if (!hasLocation) {
                wazeStatusView.setText(R.string.waze_location_required);
                setupWazeButton.setText(R.string.grant_location);
            } else if (!accessibilityEnabled) {
                wazeStatusView.setText(R.string.wyn_accessibility_required);
                setupWazeButton.setText(R.string.enable_wyn_accessibility);
            } else {
                wazeStatusView.setText(R.string.wyn_setup_ready);
                setupWazeButton.setText(R.string.setup_wyn);
            }
            return;
        }
        // The other sources read reader state from "waze_speed_reader". wazeReaderListener is
        // registered on that same file while the screen is resumed.
        SharedPreferences state = getApplicationContext().getSharedPreferences("waze_speed_reader", MODE_PRIVATE);
        boolean connected = state.getBoolean("service_connected", false);
        boolean active = state.getBoolean("bubble_visible", false);
        // Checked in order: widget off wins, then a visible bubble, then a connected service, and
        // otherwise the waiting text. Example: widget on, bubble not visible and service_connected
        // true gives the short data text.
        wazeStatusView.setText(!CarViewPrefs.isVietmapSpeedWidgetAa(this)
                ? R.string.waze_websocket_disabled
                : active
                ? R.string.waze_websocket_ready
                : connected ? R.string.waze_websocket_data_short : R.string.waze_websocket_waiting_short);
        setupWazeButton.setText(R.string.waze_open_mod);
    }

    public final SeekBar bindSeekBar(SharedPreferences prefs, int seekId, int valueId, int labelRes,
                                     String key, int min, int max) {
        // Maps a signed range onto the SeekBar's 0-based progress: the max becomes max minus min
        // and the progress current minus min, and the listener receives min to add back. Example:
        // -6..6 with a stored 3 gives max 12 and progress 9, and the label shows 3. The label also
        // becomes the content description, and the bar is returned so the caller can enable or
        // disable it.
        SeekBar seekBar = findViewById(seekId);
        TextView value = findViewById(valueId);
        int current = CheckUtils.readInt(prefs, key);
        seekBar.setMax(max - min);
        seekBar.setProgress(current - min);
        value.setText(getString(labelRes, current));
        seekBar.setContentDescription(value.getText());
        seekBar.setOnSeekBarChangeListener(new ProgressLabelListener(this, min, value, labelRes, prefs, key));
        return seekBar;
    }

    public final void bindVideoFit(Button button, int mode) {
        // Only the label is set here, with out-of-range modes shown as index 0. onCreate attaches
        // the click listener separately.
        int safeMode = mode >= 0 && mode < videoFitLabels.length ? mode : 0;
        button.setText(getString(R.string.setting_value, getString(R.string.video_fit_mode), getString(videoFitLabels[safeMode])));
    }

    public final void bindKeyBinding(SharedPreferences prefs, int buttonId, int gestureRes, String key, String action) {
        Button button = findViewById(buttonId);
        String gesture = getString(gestureRes);
        // The label starts as the "none" text and is replaced by the matching entry only when
        // action equals a known key. An unknown or null action keeps "none". The click listener
        // receives the current action and the button so the label can be redrawn.
        String actionLabel = getString(mediaActionLabels[5]);
        for (int index = 0; index < mediaActionKeys.length; index++) {
            if (mediaActionKeys[index].equals(action)) {
                actionLabel = getString(mediaActionLabels[index]);
                break;
            }
        }
        button.setText(getString(R.string.media_key_binding_value, gesture, actionLabel));
        button.setOnClickListener(new MediaActionClickListener(this, prefs, key, action, gestureRes, button));
    }

    public final void bindLink(int viewId, int urlRes) {
        // Only attaches a click listener carrying the URL string resource; nothing is opened until
        // the view is clicked.
        findViewById(viewId).setOnClickListener(new ChoiceClickListener(this, urlRes, 2));
    }

    @Override
    public final void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so the resources and getString calls
        // in onCreate go through the context that AndroidUtil.localizedContext returns.
        super.attachBaseContext(AndroidUtil.localizedContext(base));
    }

    public final void bindSwitch(int viewId, SharedPreferences prefs, String key) {
        Switch view = findViewById(viewId);
        // Set from CarViewPrefs.isControlEnabled before the listener exists, so this initial value
        // is not delivered to it. Later changes go to the ToggleListener with the passed prefs and
        // key.
        view.setChecked(CarViewPrefs.isControlEnabled(this, key));
        view.setOnCheckedChangeListener(new ToggleListener(10, prefs, key));
    }

    public final String formatQuality(String value) {
        // Matches "auto" in any letter case. A null value also takes the suffix branch, because
        // equalsIgnoreCase(null) returns false.
        return "auto".equalsIgnoreCase(value)
                ? getString(R.string.video_quality_auto)
                : BaseKey.appendSuffix(value, "p");
    }

    public static void checkLanguage(RadioGroup group, String language) {
        // Only "en", "th" and "ro" are matched. Any other value, including null, checks the
        // language_vi button.
        if ("en".equals(language)) {
            group.check(R.id.language_en);
        } else if ("th".equals(language)) {
            group.check(R.id.language_th);
        } else if ("ro".equals(language)) {
            group.check(R.id.language_ro);
        } else {
            group.check(R.id.language_vi);
        }
    }
}
