package com.garlalio.internal;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.nghien.carviewapp.duodirect.auto.R;
import java.util.ArrayList;

public class CarBrowserActivity extends CarActivity implements CarSettingsCallbacks, PreferenceOwner, LifecycleHook, StatsListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private ImageButton backButton2;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    private LinearLayout bottomLayout;
    private BubbleWidget bubbleController;
    private TextView searchText;
    private FrameLayout overlayContainer;
    private LinearLayout controlRow;
    private LinearLayout controlsOverlay;
    private LinearLayout controlsRight;
    private Button qualityButton;
    private Button actionButton;
    private ImageButton nextButton;
    private QrSplitLayout qrSplitLayout;
    private VoiceController voiceController;
    private HomeLauncherView homeLauncherView;
    private ImageButton backButton;
    private TextView statusText;
    private CaviPanelView caviPanel;
    private MapController mapController;
    private PhoneProjectionManager projectionManager;
    private FrameLayout rootLayout;
    private boolean flag;

    /**
     * Builds the settings overlay and adds it to rootLayout, which must already exist. Each call
     * creates a new overlayContainer and adds another copy to rootLayout. Every control reads its
     * current value from AppPrefs when built. Seek bars save only on user input.
     */
    private void buildSettingsScreen() {
        overlayContainer = new FrameLayout(this);
        overlayContainer.setBackgroundColor(-184021740);
        // In a FrameLayout a higher elevation draws above siblings with a lower one. This keeps
        // the settings overlay above the other children of rootLayout.
        overlayContainer.setElevation(dp(40));
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        LinearLayout contentLayout = new LinearLayout(this);
        // 1 is LinearLayout.VERTICAL.
        contentLayout.setOrientation(1);
        contentLayout.setPadding(dp(28), dp(20), dp(28), dp(28));
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT. With fillViewport, a short content list still
        // stretches to the scroll view's height.
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(-1, -2));
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setText(AndroidUtil.getLocalizedString(this, R.string.back));
        button.setOnClickListener(new ButtonClickListener2(this, 24));
        contentLayout.addView(button, createFullWidthParams());
        contentLayout.addView(createLabel(R.string.settings_title, 24.0F), createFullWidthParams());
        TextView versionText = createLabel(R.string.app_version, 13.0F);
        versionText.setText(AndroidUtil.getLocalizedFormat(this, R.string.app_version, "1.0.0"));
        versionText.setTextColor(getColor(R.color.cv_text_muted));
        contentLayout.addView(versionText, createFullWidthParams());
        // Both lists are passed to every addSection call, so they collect entries across all
        // sections in display order.
        ArrayList<TextView> list = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();
        RadioGroup languageGroup = new RadioGroup(this);
        // Radio ids are generated at runtime so check() and the listeners can compare against
        // them. generateViewId returns ids that do not collide with resource ids.
        int generateViewId = View.generateViewId();
        int generateViewId1 = View.generateViewId();
        int generateViewId2 = View.generateViewId();
        int generateViewId3 = View.generateViewId();
        languageGroup.addView(createRadioButton(generateViewId, R.string.language_vi));
        languageGroup.addView(createRadioButton(generateViewId1, R.string.language_en));
        languageGroup.addView(createRadioButton(generateViewId2, R.string.language_th));
        languageGroup.addView(createRadioButton(generateViewId3, R.string.language_ro));
        // Any other code, including null, leaves the Vietnamese button checked, because
        // "en".equals(null) is false.
        String languageCode = AppPrefs.getAppLanguage(this);
        if ("en".equals(languageCode)) {
            generateViewId = generateViewId1;
        } else if ("th".equals(languageCode)) {
            generateViewId = generateViewId2;
        } else if ("ro".equals(languageCode)) {
            generateViewId = generateViewId3;
        }
        // Checked before the listener is set, so restoring the saved language does not call
        // applyLanguageChoice.
        languageGroup.check(generateViewId);
        CarBrowserActivity browser = this;
        // generateViewId is reassigned above, so a lambda cannot capture it. Only the en, th and
        // ro ids are passed, and Vietnamese is whichever checked id matches none of them.
        languageGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.applyLanguageChoice(generateViewId1, generateViewId2, generateViewId3, checkedGroup, checkedId));
        LinearLayout languageBody = createGroupLayout();
        languageBody.addView(languageGroup, createFullWidthParams());
        addSection(contentLayout, R.string.language_section, languageBody, list, views);
        LinearLayout mapsBody = createGroupLayout();
        mapsBody.addView(new MapsGuidanceView(this, this), createFullWidthParams());
        addSection(contentLayout, R.string.maps_guidance_title, mapsBody, list, views);
        LinearLayout voiceBody = createGroupLayout();
        voiceBody.addView(createSwitchRow(R.string.voice_control_enabled, "voice_control_enabled", AppPrefs.isVoiceControlEnabled(this)), createFullWidthParams());
        voiceBody.addView(createSwitchRow(R.string.voice_auto_play_first_result, "voice_auto_play_first_result", AppPrefs.isVoiceAutoPlayFirstResult(this)), createFullWidthParams());
        voiceBody.addView(createSwitchRow(R.string.assistant_enabled, "voice_assistant_enabled", AppPrefs.isAssistantEnabled(this)), createFullWidthParams());
        TextView assistantDescription = createLabel(R.string.assistant_description, 14.0F);
        assistantDescription.setTextColor(-5194043);
        voiceBody.addView(assistantDescription, createFullWidthParams());
        addSection(contentLayout, R.string.voice_control_section, voiceBody, list, views);
        LinearLayout mediaBody = createGroupLayout();
        TextView mediaDescription = createLabel(R.string.media_key_binding_description, 14.0F);
        mediaDescription.setTextColor(-5194043);
        mediaBody.addView(mediaDescription, createFullWidthParams());
        mediaBody.addView(createSectionLabel(R.string.media_key_previous), createPaddedParams());
        // Each getMediaButtonAction default applies only while the key is unset. The previous key
        // defaults to previous, voice_search and none for click, double and long press. The next
        // key defaults to next, none and fast_forward.
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_click, "media_previous_click_action", AppPrefs.getMediaButtonAction(this, "media_previous_click_action", "previous")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_double, "media_previous_double_action", AppPrefs.getMediaButtonAction(this, "media_previous_double_action", "voice_search")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_long, "media_previous_long_action", AppPrefs.getMediaButtonAction(this, "media_previous_long_action", "none")), createFullWidthParams());
        mediaBody.addView(createSectionLabel(R.string.media_key_next), createPaddedParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_click, "media_next_click_action", AppPrefs.getMediaButtonAction(this, "media_next_click_action", "next")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_double, "media_next_double_action", AppPrefs.getMediaButtonAction(this, "media_next_double_action", "none")), createFullWidthParams());
        mediaBody.addView(createMediaActionButton(R.string.media_gesture_long, "media_next_long_action", AppPrefs.getMediaButtonAction(this, "media_next_long_action", "fast_forward")), createFullWidthParams());
        addSection(contentLayout, R.string.media_key_section, mediaBody, list, views);
        LinearLayout playbackBody = createGroupLayout();
        playbackBody.addView(createSwitchRow(R.string.auto_resume_on_aa_start, "auto_resume_on_aa_start", AppPrefs.isAutoResumeOnAaStart(this)), createFullWidthParams());
        playbackBody.addView(createSwitchRow(R.string.prefer_playlist_next, "prefer_playlist_next", AppPrefs.getCarviewPreferences(this).getBoolean("prefer_playlist_next", false)), createFullWidthParams());
        playbackBody.addView(createLabel(R.string.prefer_playlist_next_description, 14.0F), createFullWidthParams());
        playbackBody.addView(createSwitchRow(R.string.playback_watchdog_enabled, "playback_watchdog_enabled", AppPrefs.getCarviewPreferences(this).getBoolean("playback_watchdog_enabled", false)), createFullWidthParams());
        playbackBody.addView(createBackButton(), createFullWidthParams());
        playbackBody.addView(createActionButton(), createFullWidthParams());
        addSection(contentLayout, R.string.playback_section, playbackBody, list, views);
        LinearLayout displayBody = createGroupLayout();
        displayBody.addView(createSwitchRow(R.string.dpad_mode, "car_dpad_mode", AppPrefs.isCarDpadMode(this)), createFullWidthParams());
        displayBody.addView(createLabel(R.string.dpad_mode_description, 14.0F), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.youtube_auto_fullscreen_car, "youtube_auto_fullscreen_car", AppPrefs.isYoutubeAutoFullscreenCar(this)), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.cva_fullscreen_recovery, "fullscreen_recovery_car", AppPrefs.isFullscreenRecoveryCar(this)), createFullWidthParams());
        displayBody.addView(createLabel(R.string.cva_fullscreen_recovery_description, 14.0F), createFullWidthParams());
        displayBody.addView(createSectionLabel(R.string.left_control_section), createPaddedParams());
        displayBody.addView(createLabel(R.string.control_menu_position, 15.0F), createFullWidthParams());
        RadioGroup menuGroup = new RadioGroup(this);
        // 0 is LinearLayout.HORIZONTAL, so the three position choices sit on one row.
        menuGroup.setOrientation(0);
        int generateViewId4 = View.generateViewId();
        int generateViewId5 = View.generateViewId();
        int generateViewId6 = View.generateViewId();
        menuGroup.addView(createRadioButton(generateViewId4, R.string.control_menu_position_left));
        menuGroup.addView(createRadioButton(generateViewId5, R.string.control_menu_position_right));
        menuGroup.addView(createRadioButton(generateViewId6, R.string.control_menu_position_bottom));
        // Anything but "right" or "bottom", including null, checks the left button.
        String menuPosition = AppPrefs.getControlMenuPosition(this);
        if ("right".equals(menuPosition)) {
            generateViewId4 = generateViewId5;
        } else if ("bottom".equals(menuPosition)) {
            generateViewId4 = generateViewId6;
        }
        menuGroup.check(generateViewId4);
        // generateViewId4 is reassigned above and cannot be captured. Only the right and bottom
        // ids are passed, and "left" is the remaining case.
        menuGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.saveMenuPosition(generateViewId5, generateViewId6, checkedGroup, checkedId));
        displayBody.addView(menuGroup, createFullWidthParams());
        TextView leftSizeLabel = createLabel(R.string.left_control_size, 15.0F);
        displayBody.addView(leftSizeLabel, createFullWidthParams());
        // Scale range 75..400 percent, stored as the bar's progress plus 75.
        SeekBar leftScaleBar = new SeekBar(this);
        leftScaleBar.setMax(325);
        // SeekBar clamps setProgress to 0..max, so a stored value outside 75..400 is shown at the
        // nearest end. For example, a stored 100 gives progress 25, and a stored 50 shows as 75.
        leftScaleBar.setProgress(AppPrefs.getLeftMenuScale(this) - 75);
        // The label is built from getProgress(), not the stored value, so it matches the clamped
        // bar.
        updateSizeText(leftSizeLabel, leftScaleBar.getProgress() + 75);
        leftScaleBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 75;
                CarBrowserActivity.applyViewStyle(CarBrowserActivity.this, value, leftSizeLabel);
                // Only user drags are written back. A clamped out-of-range value therefore stays
                // in preferences until the user moves the bar. The listener is also attached after
                // setProgress, so the initial position is never saved.
                if (fromUser) {
                    // apply() writes asynchronously. The value is in the in-memory preferences at
                    // once, but on disk only later.
                    AppPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("left_menu_scale_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        displayBody.addView(leftScaleBar, createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.browser_button_enabled, "browser_button_enabled", AppPrefs.isControlEnabled(this, "browser_button_enabled")), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_apps, "left_control_apps"), createFullWidthParams());
        displayBody.addView(createSwitchRow(R.string.playlist_scroll_button_enabled, "playlist_scroll_button_enabled", AppPrefs.getCarviewPreferences(this).getBoolean("playlist_scroll_button_enabled", true)), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_search, "left_control_search"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_voice, "left_control_voice"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_previous, "left_control_previous"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_play_pause, "left_control_play_pause"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_next, "left_control_next"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_back, "left_control_back"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_home, "left_control_home"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_refresh, "left_control_refresh"), createFullWidthParams());
        displayBody.addView(createSwitch(R.string.left_control_video_scale, "left_control_video_scale"), createFullWidthParams());
        addSection(contentLayout, R.string.car_display_section, displayBody, list, views);
        LinearLayout speedBody = createGroupLayout();
        // Kept in a local because the speed source listener receives this switch.
        Switch speedBubbleSwitch = createSwitchRow(R.string.speed_bubble_enabled, "vietmap_speed_widget_aa", AppPrefs.isVietmapSpeedWidgetAa(this));
        speedBody.addView(speedBubbleSwitch, createFullWidthParams());
        speedBody.addView(createSectionLabel(R.string.speed_source_title), createPaddedParams());
        RadioGroup speedSourceGroup = new RadioGroup(this);
        int generateViewId7 = View.generateViewId();
        int generateViewId8 = View.generateViewId();
        int generateViewId9 = View.generateViewId();
        speedSourceGroup.addView(createRadioButton(generateViewId7, R.string.speed_source_vietmap));
        speedSourceGroup.addView(createRadioButton(generateViewId8, R.string.speed_source_waze));
        speedSourceGroup.addView(createRadioButton(generateViewId9, R.string.speed_source_wyn));
        // Anything but "waze" or "wyn", including null, is treated as the Vietmap source.
        String speedSource = AppPrefs.getSpeedBubbleSource(this);
        boolean isWaze = "waze".equals(speedSource);
        boolean isWyn = "wyn".equals(speedSource);
        if (isWaze) {
            generateViewId7 = generateViewId8;
        } else if (isWyn) {
            generateViewId7 = generateViewId9;
        }
        speedSourceGroup.check(generateViewId7);
        speedBody.addView(speedSourceGroup, createFullWidthParams());
        int wynId = generateViewId9;
        LinearLayout connectBody = new LinearLayout(this);
        connectBody.setOrientation(1);
        TextView connectDescription = createLabel(R.string.connect_vietmap_description, 14.0F);
        connectDescription.setTextColor(getColor(R.color.cv_text_muted));
        connectBody.addView(connectDescription, createFullWidthParams());
        connectBody.addView(new CallbackChain(this, new BooleanDelegate(this, 1), new SwitchRunnable(this, 21)), createFullWidthParams());
        speedBody.addView(connectBody, createFullWidthParams());
        LinearLayout autoStartBody = new LinearLayout(this);
        autoStartBody.setOrientation(1);
        autoStartBody.addView(createSwitchRow(R.string.vietmap_auto_start_enabled, "vietmap_auto_start_enabled", AppPrefs.isVietmapAutoStartEnabled(this)), createFullWidthParams());
        TextView autoStartDescription = createLabel(R.string.vietmap_auto_start_description, 14.0F);
        autoStartDescription.setTextColor(getColor(R.color.cv_text_muted));
        autoStartBody.addView(autoStartDescription, createFullWidthParams());
        LinearLayout roadAlertsBody = new LinearLayout(this);
        roadAlertsBody.setOrientation(1);
        LinearLayout transparencyBody = new LinearLayout(this);
        transparencyBody.setOrientation(1);
        TextView transparencyLabel = createLabel(R.string.speed_bubble_background_transparency, 15.0F);
        transparencyBody.addView(transparencyLabel, createFullWidthParams());
        SeekBar transparencyBar = new SeekBar(this);
        transparencyBar.setMax(100);
        // Transparency is stored as the raw progress, 0..100, with no offset. A stored value
        // outside that range is shown clamped and is only rewritten when the user drags the bar.
        transparencyBar.setProgress(AppPrefs.getSpeedBubbleTransparency(this));
        updateTransparencyText(transparencyLabel, transparencyBar.getProgress());
        transparencyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset is 0, unlike the scale bars, so the saved percent equals the
                // progress.
                int value = progress + 0;
                CarBrowserActivity.applyViewStyleAlt(CarBrowserActivity.this, value, transparencyLabel);
                if (fromUser) {
                    AppPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("speed_bubble_background_transparency_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        transparencyBody.addView(transparencyBar, createFullWidthParams());
        // The road alerts switch lives in roadAlertsBody and follows the Vietmap-only visibility
        // rule.
        roadAlertsBody.addView(createSwitchRow(R.string.speed_bubble_road_alerts_enabled, "speed_bubble_road_alerts_enabled", AppPrefs.isSpeedBubbleRoadAlertsEnabled(this)), createFullWidthParams());
        // The reload button switch lives in autoStartBody, so it is hidden together with the
        // Vietmap-only rows.
        autoStartBody.addView(createSwitchRow(R.string.speed_bubble_reload_button_enabled, "speed_bubble_reload_button_enabled", AppPrefs.isSpeedBubbleReloadButtonEnabled(this)), createFullWidthParams());
        int wazeId = generateViewId8;
        LinearLayout wazeBody = new LinearLayout(this);
        wazeBody.setOrientation(1);
        wazeBody.addView(createSwitchRow(R.string.waze_cameras_enabled, "waze_cameras_enabled", AppPrefs.isWazeCamerasEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_road_alerts_enabled, "waze_road_alerts_enabled", AppPrefs.isWazeRoadAlertsEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_directions_enabled, "waze_directions_enabled", AppPrefs.isWazeDirectionsEnabled(this)), createFullWidthParams());
        wazeBody.addView(createSwitchRow(R.string.waze_no_passing_enabled, "waze_no_passing_enabled", AppPrefs.isWazeNoPassingEnabled(this)), createFullWidthParams());
        wazeBody.addView(createLabel(R.string.waze_display_description, 14.0F), createFullWidthParams());
        TextView setupText = createLabel(R.string.waze_setup_description, 14.0F);
        speedBody.addView(setupText, createFullWidthParams());
        // Waze keeps the default Waze setup text. Only Wyn swaps in its own text.
        if (isWyn) {
            setupText.setText(AndroidUtil.getLocalizedString(this, R.string.wyn_setup_description));
        }
        // Vietmap-only rows are hidden while Waze or Wyn is the speed source.
        int hidden;
        if (!isWaze && !isWyn) {
            hidden = 0;
        } else {
            hidden = 1;
        }
        wazeBody.setVisibility(isWaze ? 0 : 8);
        transparencyBody.setVisibility(isWyn ? 8 : 0);
        connectBody.setVisibility(hidden != 0 ? 8 : 0);
        roadAlertsBody.setVisibility(hidden != 0 ? 8 : 0);
        autoStartBody.setVisibility(hidden != 0 ? 8 : 0);
        setupText.setVisibility(hidden != 0 ? 0 : 8);
        LinearLayout commonIssuesBody = new LinearLayout(this);
        commonIssuesBody.setOrientation(1);
        commonIssuesBody.addView(createSectionLabel(R.string.vietmap_common_issues_title), createPaddedParams());
        TextView commonIssuesText = createLabel(R.string.vietmap_common_issues_description, 14.0F);
        commonIssuesText.setTextColor(getColor(R.color.cv_text_muted));
        commonIssuesBody.addView(commonIssuesText, createFullWidthParams());
        // Common issues follow the same Vietmap-only rule as connectBody.
        commonIssuesBody.setVisibility(hidden != 0 ? 8 : 0);
        LinearLayout transparencyRow = transparencyBody;
        // Attached only after check() ran, so the initial selection never fires it. The visibility
        // rules below are applied once here and, from then on, only through this listener when the
        // user changes the source.
        speedSourceGroup.setOnCheckedChangeListener((checkedGroup, checkedId) -> browser.configureRouteOptions(wazeId, wynId, speedBubbleSwitch, wazeBody, transparencyRow, setupText, connectBody, roadAlertsBody, autoStartBody, commonIssuesBody, checkedGroup, checkedId));
        TextView sizeLabel = createLabel(R.string.speed_bubble_size, 15.0F);
        speedBody.addView(createSwitchRow(R.string.speed_bubble_vertical, "speed_bubble_vertical", AppPrefs.isSpeedBubbleVertical(this)), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.speed_bubble_hide_frame, "speed_bubble_hide_frame", AppPrefs.isSpeedBubbleHideFrame(this)), createFullWidthParams());
        speedBody.addView(sizeLabel, createFullWidthParams());
        // Scale range 60..220 percent, stored as the bar's progress plus 60.
        SeekBar sizeBar = new SeekBar(this);
        sizeBar.setMax(160);
        // Same mapping as the left menu bar: a stored 100 gives progress 40, and values outside
        // 60..220 are clamped by the bar.
        sizeBar.setProgress(AppPrefs.getSpeedBubbleScale(this) - 60);
        updateSpeedBubbleSizeText(sizeLabel, sizeBar.getProgress() + 60);
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 60;
                CarBrowserActivity.applyTextStyle(CarBrowserActivity.this, value, sizeLabel);
                if (fromUser) {
                    AppPrefs.getCarviewPreferences(CarBrowserActivity.this).edit().putInt("speed_bubble_scale_percent", value).apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speedBody.addView(sizeBar, createFullWidthParams());
        // The transparency row is placed after the size bar, even though it was built earlier. Its
        // visibility was already set above.
        speedBody.addView(transparencyRow, createFullWidthParams());
        speedBody.addView(wazeBody, createFullWidthParams());
        speedBody.addView(roadAlertsBody, createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.media_widget_keep_bubbles_visible, "media_widget_keep_bubbles_visible", AppPrefs.getCarviewPreferences(this).getBoolean("media_widget_keep_bubbles_visible", false)), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.media_widget_hide_song_title, "media_widget_hide_song_title", AppPrefs.getCarviewPreferences(this).getBoolean("media_widget_hide_song_title", false)), createFullWidthParams());
        speedBody.addView(createSwitch(R.string.left_control_speed_bubble, "left_control_vietmap_widget"), createFullWidthParams());
        speedBody.addView(createSwitchRow(R.string.speed_bubble_move_button_enabled, "speed_bubble_move_button_enabled", AppPrefs.isSpeedBubbleMoveButtonEnabled(this)), createFullWidthParams());
        speedBody.addView(autoStartBody, createFullWidthParams());
        speedBody.addView(commonIssuesBody, createFullWidthParams());
        addSection(contentLayout, R.string.speed_bubble_section, speedBody, list, views);
        LinearLayout safetyBody = createGroupLayout();
        TextView safetyText = createLabel(R.string.safety_notice_default, 14.0F);
        safetyText.setTextColor(getColor(R.color.cv_text_muted));
        safetyBody.addView(safetyText, createFullWidthParams());
        addSectionWithAction(contentLayout, R.string.safety_notice_section, safetyBody, list, views, new TaskDispatcher(10, this, safetyText));
        overlayContainer.addView(scrollView, new FrameLayout.LayoutParams(-1, -1));
        // Fills rootLayout and is added last, so it also sits last in drawing order among equal
        // elevations.
        rootLayout.addView(overlayContainer, new FrameLayout.LayoutParams(-1, -1));
    }

}
