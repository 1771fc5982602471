package com.garlalio.internal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class CarBrowserActivity extends CarActivity implements
        CarSettingsCallbacks,
        PreferenceOwner,
        LifecycleHook,
        StatsListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String PREFS_NAME = "carview_browser";
    private static final String KEY_LAST_URL = "last_url";
    private static final String KEY_LAST_POSITION = "last_position";
    private static final String KEY_LAST_PROJECTED_PLAYABLE_URL = "last_projected_playable_url";
    private static final String LAST_PROJECTED_POSITION_KEY = "last_projected_playable_position";
    private static final long CONTROLS_DELAY_MS = 15000L;
    private static final int OVERLAY_PADDING_DP = 20;
    private static final long SEEK_THROTTLE_MS = 250L;
    private static final long HIDE_DELAY_MS     = 15000L;
    private static final long OVERLAY_HIDE_DELAY_MS = 4_000L;
    private static final long RETRY_DELAY_MS    = 2000L;
    private static final int ICON_SIZE_DP = 44;
    private static final int MAX_SPAN = 24;
    /**
     * This is shared by every instance of the activity. sessionCallback writes it on success and
     * may clear it on error.
     */
    private static MicSession cachedSession;

    /**
     * This array runs parallel to actionLabelIds. Index i here must match index i there, so both
     * need the same order and length.
     */
    private static final String[] MEDIA_KEY_ACTIONS = {
            "previous",
            "next",
            "voice_search",
            "rewind",
            "fast_forward",
            "none",
    };
    private static final int[] actionLabelIds = {
            R.string.media_action_previous,
            R.string.media_action_next,
            R.string.media_action_voice_search,
            R.string.media_action_rewind,
            R.string.media_action_fast_forward,
            R.string.media_action_none,
    };

    private static final int[] VIDEO_FIT_LABELS = {
            R.string.video_fit_contain,
            R.string.video_fit_cover,
            R.string.video_fit_fill,
    };

    /**
     * A weak reference lets the static callback outlive a destroyed activity without keeping it in
     * memory. get() may return null.
     */
    private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);

    /**
     * This is static, so it never holds the activity directly. It reaches the activity through
     * activityRef and does its work only while one is alive.
     */
    private static final Callback3 sessionCallback = new Callback3() {
        @Override
        public void onError(MicSession activeMicSession, Throwable exception) {
            CarBrowserActivity carBrowserActivity = (CarBrowserActivity) CarBrowserActivity.getActivityRef().get();
            if (carBrowserActivity != null) {
                CarBrowserActivity.onSessionError(carBrowserActivity);
            }
            // Clear the cached session only if it is still the cached one and is not bound. A
            // newer session stored in the meantime is left alone.
            if (!activeMicSession.isBound && CarBrowserActivity.getCurrentSession() == activeMicSession) {
                CarBrowserActivity.setCurrentSession(null);
            }
        }

        @Override
        public void onComplete(MicSession activeMicSession) {
            // The session is cached before the busy check. A ready session is kept even when the
            // activity is busy and is not handed over now.
            CarBrowserActivity.setCurrentSession(activeMicSession);
            CarBrowserActivity carBrowserActivity = (CarBrowserActivity) CarBrowserActivity.getActivityRef().get();
            if (carBrowserActivity != null && !CarBrowserActivity.isBusy(carBrowserActivity)) {
                CarBrowserActivity.onSessionReady(carBrowserActivity, activeMicSession);
            }
        }
    };

    private ProgressBar progressBar;
    private boolean apiReady;
    private TextView loadingLabel;
    private boolean pendingLoad;
    private LinearLayout errorLayout;
    private boolean resumePending;
    private FrameLayout customViewContainer;
    private int activeRequestId;
    private LinearLayout bottomBar;
    private boolean pendingAutoFullscreen;
    private LinearLayout controlsRight;
    private boolean desktopMode;
    private ImageButton playPauseButton;
    private boolean desktopMode2;
    private LinearLayout bottomLayout;
    private boolean fullscreenPending;
    private TextView remainingView;
    private boolean onBackClicked;
    private CustomPlayerView customPlayerView;
    private boolean pendingPlaybackStart;
    private Button actionButton;
    private int lastRequestId;
    private LinearLayout statusRow;
    private int displayMode;
    private LinearLayout seekRow;
    private SeekBar seekBar;
    private String userAgent;
    private TextView currentTimeView;
    private float lastScrubFraction;
    private TextView durationView;
    private float playbackSpeed;
    private LinearLayout controlRow;
    private boolean seekDone;
    private TextView titleView;
    private boolean userSeeking;
    private Button qualityButton;
    private boolean seekInProgress;
    private ImageButton overlayButton;
    private int retryCount;
    private ImageButton nextButton;
    private long positionMs;
    private LayoutOwner bubbleController;
    private long durationMs;
    private VoiceController youtubePlayer;
    private long lastSaveTime;
    private FrameLayout overlayContainer;
    private String pendingUrl;
    private View placeholderView;
    private boolean pageReady;
    private View customView;
    private boolean destroyed;
    private View touchBlocker;
    private String lastSavedUrl;
    private TapDetector tapDetector;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SearchController searchController;
    private SearchEditText searchEditText;
    private InputListener primaryInputListener;
    private InputListener secondaryInputListener;
    private InputListener tertiaryInputListener;
    private DataHelper mediaSession;
    private DataStore dataStore;
    private SessionStore sessionStore;
    private MediaHolder mediaHolder;
    private SharedPreferences prefs;
    private FrameLayout rootLayout;
    private SharedPreferences settingsPrefs;
    private WebView webView;
    private SharedPreferences browserPrefs;
    private WebView secondaryWebView;
    private boolean searchOpen;
    private MessageSink messageSink;
    private String currentUrl;
    private UrlResolver urlResolver;
    private long lastSavedTime;
    private HomeLauncherView customPlayerDelegate;
    private boolean autoPaused;
    private QrSplitLayout playbackController;
    private long pendingSeekMs;
    private boolean seekPending;
    private boolean adPlaybackActive;
    private int loadToken;
    private String pendingSearchQuery;
    private long pendingPosition;
    private DashboardView dashboardView;
    private boolean isPlaying;
    private AdSession adSession;
    private volatile boolean playbackAttached;
    private AdController adController;
    private boolean controlsVisible;
    private boolean fullscreenTransitioning;
    private boolean mediaSeekable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String homeUrl = "https://m.youtube.com/";
    /**
     * These are kept as final instances so the same Runnable can be posted and later removed from
     * a handler.
     */
    private final Runnable hideControlsTask = new SwitchRunnable(this, 27);
    private final Runnable hideButtonsRunnable = new SwitchRunnable(this, 28);

    /**
     * These static forwarders let helper listeners and runnables call private members of a given
     * activity instance.
     */
    public static void forwardHideClick(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onHideClick(view);
    }

    public static void forwardWrappedClick(CarBrowserActivity carBrowserActivity, View.OnClickListener listener, View view) {
        carBrowserActivity.onWrappedClick(listener, view);
    }

    public static Runnable getHideControlsTask(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.hideControlsTask;
    }

    public static MicSession getCurrentSession() {
        return cachedSession;
    }

    private void goHome() {
        // Leave the fullscreen custom view before navigating away.
        if (customView != null) {
            resumePlaybackUi();
        }
        // In desktop mode home is the search page. Playback is not stopped and the play icon is
        // left as is.
        if (desktopMode) {
            openSearchPage("https://www.google.com/");
            return;
        }
        // Stop media and reset the icon before loading the home page, so the button does not show
        // a stale playing state.
        WebViewScripts.stopMedia(webView);
        updatePlayIcon(false);
        openPage("https://m.youtube.com/");
    }

    private void onGoHomeClick(View view) {
        goHome();
    }

    /**
     * The choice follows the isPlaying flag, not the player's reported state.
     */
    private void togglePlayPause() {
        if (isPlaying) {
            pause();
            return;
        }
        play();
    }

    public static void forwardButtonTap(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onButtonTap(view);
    }

    public static void forwardRefreshVideoState(CarBrowserActivity carBrowserActivity, int i) {
        carBrowserActivity.refreshVideoState(i);
    }

    public static boolean getBackClicked(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.onBackClicked;
    }

    public static void setCurrentSession(MicSession micSession) {
        cachedSession = micSession;
    }

    /**
     * This runs only once per live activity: it does nothing after destroy or once webView exists.
     * playbackController must be the content view before bindViews() runs.
     */
    private void initLayout(Bundle savedInstanceState) {
        if (!destroyed && webView == null) {
            displayMode = AppPrefs.getYoutubeVideoFitMode(this);
            setupCarSearch();
            this.dashboardView = new DashboardView(this, this, "carview_launcher_dashboard", LayoutInflater.from(this).inflate(R.layout.activity_car_main, null), new TaggedRunnable(R.drawable.ic_launcher_quick_apps, R.string.web_apps, new SwitchRunnable(this, 22)), new TaggedRunnable(R.drawable.ic_web_app_youtube_maps, R.string.web_app_youtube_maps, new SwitchRunnable(this, 23)));
            playbackController = new QrSplitLayout(this, this, dashboardView);
            playbackController.setHidden(true);
            setContentView(playbackController);
            playbackController.restoreAction = new SwitchRunnable(this, 24);
            playbackController.updatePlayer();
            bindViews();
            if (pageReady) {
                AppPrefs.saveMediaEntryLastScreen(this, getPrefsName());
            }

            rootLayout.addOnLayoutChangeListener(new LayoutChangeListener2(this, 0));

            initHandlerRef();

            browserPrefs = getSharedPreferences("carview_web_browser", MODE_PRIVATE);
            setupWebView();
            bindRetryButton();
            buildControls();
            youtubePlayer = new VoiceController(this, new VoiceCallback(this), new SwitchRunnable(this, 25));
            bubbleController = new LayoutOwner(this, playbackController, false);
            playbackController.bubbleManager = bubbleController;
            bubbleController.embeddedBubbleContainer = playbackController.videoView;
            bubbleController.embedded = true;
            // Bubble monitoring follows pageReady as it stands when the layout is built.
            bubbleController.setMonitoring(pageReady);
            prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // The activity listens on three preference files (this one, the carview settings and
            // the browser prefs). onSharedPreferenceChanged can therefore fire for keys from any
            // of them.
            prefs.registerOnSharedPreferenceChangeListener(this);
            settingsPrefs = AppPrefs.getCarviewPreferences(this);
            settingsPrefs.registerOnSharedPreferenceChangeListener(this);
            browserPrefs.registerOnSharedPreferenceChangeListener(this);
            bindSharedSession();
            // If the WebView restores its own saved state, only the stored sync state is
            // reapplied. The intent URL and start page are skipped.
            if (savedInstanceState != null && webView.restoreState(savedInstanceState) != null) {
                SyncState savedState = BookmarkStore.loadSyncState(prefs);
                if(savedState != null) { handleVideoInfo(savedState); }
                return;
            }
            // A pending restore skips the stored sync state, so the restore is not overridden.
            SyncState pendingState = hasPendingRestore() ? null : BookmarkStore.loadSyncState(prefs);
            if (pendingState != null) {
                handleVideoInfo(pendingState);
            } else {
                // A search query from the intent takes priority over the default start URL.
                String voiceUrl = extractSearchQuery(getIntent());
                if (voiceUrl != null) {
                    loadUrl(voiceUrl);
                    return;
                }
                openPage(resolveStartUrl(getIntent()));
            }
        }
    }

    private void onReloadClick(View view) {
        reloadMainWebView();
    }

    /**
     * When auto-play of the first voice result is off, the pending flag is cleared. This keeps it
     * from firing later once the setting is turned back on.
     */
    private void runAutoFullscreen() {
        if (!AppPrefs.isVoiceAutoPlayFirstResult(this)) {
            pendingAutoFullscreen = false;
            return;
        }
        if (!pendingAutoFullscreen) return;
        // Capture the current WebView so the delayed runnable acts on this instance even if the
        // field changes within the 900 ms.
        final WebView targetWebView = webView;
        if (targetWebView == null) return;
        targetWebView.postDelayed(new DelayedRunnable(this, targetWebView, 0), 900L);
    }

    /**
     * This does nothing unless controls are enabled and the row exists.
     */
    private void toggleControlsVisibility() {
        if (!controlsVisible || controlRow == null) {
            return;
        }

        boolean showControls = controlRow.getVisibility() != View.VISIBLE;
        controlRow.setVisibility(showControls ? View.VISIBLE : View.GONE);
        if (showControls) {
            controlRow.bringToFront();
        }
        // Showing the row gives a 10 s hide timer. Hiding it reschedules with the shorter overlay
        // delay.
        scheduleControlsHide(showControls ? 10000L : OVERLAY_HIDE_DELAY_MS);
    }

    public static void forwardVoicePermission(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.showVoicePermissionMessage();
    }

    public static void forwardOptionChoice(CarBrowserActivity carBrowserActivity, String[] options, Button button, int index) {
        carBrowserActivity.applyOptionChoice(options, button, index);
    }

    public static Handler getMainHandler(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.mainHandler;
    }

    private void applyFullscreenSettings() {
        // Fullscreen scripts apply only in the non-desktop view. Auto fullscreen additionally
        // needs pageReady.
        if (!desktopMode) {
            WebView targetWebView = webView;
            if (targetWebView != null) {
                // The boolean concatenates as true or false, setting a page global before the
                // fullscreen scripts are applied.
                targetWebView.evaluateJavascript("window.__carViewFullscreenRecoveryEnabled=" + AppPrefs.isFullscreenRecoveryCar(this), null);
                KeyUtils.applyFullscreenScripts(webView, pageReady && AppPrefs.isYoutubeAutoFullscreenCar(this), false);
            }
        }
    }

    private void onDesktopToggleClick(View view) {
        toggleDesktopMode();
    }

    /**
     * Voice search is closed and any custom view dismissed before the overlay is raised.
     */
    private void showSettingsOverlay() {
        exitVoiceSearch();
        if (customView != null) {
            resumePlaybackUi();
        }
        // The settings screen is built on first use and reused afterwards.
        if (overlayContainer == null) {
            buildSettingsScreen();
        }
        overlayContainer.setVisibility(View.VISIBLE);
        overlayContainer.bringToFront();
    }

    /**
     * Flips the stored flag. apply() updates the in-memory value at once and writes to disk in the
     * background.
     */
    private void toggleSpeedWidget() {
        boolean enabled = AppPrefs.isVietmapSpeedWidgetAa(this);
        AppPrefs.getCarviewPreferences(this).edit()
                .putBoolean("vietmap_speed_widget_aa", !enabled).apply();
    }

    public static boolean checkCanGoBack(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.canGoBack();
    }

    public static long getDurationMs(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.durationMs;
    }

    private WebView getActiveWebView() {
        // In desktop mode this returns secondaryWebView, which may be null.
        if (desktopMode) {
            return secondaryWebView;
        }
        return webView;
    }

    // Places a clickable, full-size layer on top of the container to capture touches.
    private void setupTouchBlocker() {
        // Remove the earlier blocker first so that only one stays layered over the container.
        View previousBlocker = this.touchBlocker;
        if (previousBlocker != null) {
            customViewContainer.removeView(previousBlocker);
        }
        tapDetector = new TapDetector(this);
        this.touchBlocker = new View(this);
        this.touchBlocker.setClickable(true);
        this.touchBlocker.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.touchBlocker.setOnTouchListener(new TouchForwarder(this, 1));
        // -1 is MATCH_PARENT in both directions, so the blocker covers the whole container.
        customViewContainer.addView(this.touchBlocker, new FrameLayout.LayoutParams(-1, -1));
    }

    private void onMediaActionClick(View view) {
        applyMediaKeyAction();
    }

    private TextView createTimeLabel() {
        TextView label = new TextView(this);
        label.setTextColor(getColor(R.color.cv_text));
        label.setTextSize(12.0F);
        label.setSingleLine(true);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setText("0:00");
        return label;
    }

    /**
     * durationMs is always updated and floored at 0. positionMs is left alone while the user drags
     * or a seek is pending, so a playback update cannot pull the thumb back mid-seek.
     */
    private void updateSeekBar(long position, long duration) {
        long safeDuration = durationMs = Math.max(0L, duration);
        if (!userSeeking && !seekInProgress) {
            // Clamp the position to the range 0 to duration. With a 0 duration this forces the
            // position to 0.
            positionMs = Math.max(0L, Math.min(position, safeDuration));
        }
        View row = seekRow;
        if (row != null && seekBar != null) {
            // The row shows only for a seekable custom view with a positive duration. Otherwise it
            // is hidden and the bar is disabled.
            boolean seekable = customView != null && mediaSeekable && durationMs > 0L;
            row.setVisibility(controlsVisible && seekable ? View.VISIBLE : View.GONE);
            seekBar.setEnabled(seekable);
            if (seekable && !userSeeking && !seekInProgress) {
                // Seek bar works in whole seconds.
                int maxSeconds = (int) Math.min(2147483647L, Math.max(1L, (durationMs + 999L) / 1000L));
                long maxSecondsLong = maxSeconds;
                // Truncate the position to whole seconds, capped at the max. For example, 30,400
                // ms gives 30.
                int progressSeconds = (int) Math.min(maxSecondsLong, positionMs / 1000L);
                seekBar.setMax(maxSeconds);
                seekBar.setProgress(progressSeconds);
                currentTimeView.setText(formatTime(progressSeconds));
                durationView.setText(formatTime(maxSecondsLong));
            }
        }
    }

    public static void forwardRefreshControls(CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.refreshControls();
    }

    public static void forwardSettingsClick(CarBrowserActivity carBrowserActivity, View view) {
        carBrowserActivity.onSettingsClick(view);
    }

    public static boolean isPlaybackAttached(CarBrowserActivity carBrowserActivity) {
        return carBrowserActivity.playbackAttached;
    }

    private void addSettingGroup(LinearLayout parent, int titleResId, LinearLayout contentContainer, List<TextView> labels, List<View> controls) {
        addSettingGroup(parent, titleResId, contentContainer, labels, controls, null);
    }

    private void onSettingsClick(View view) {
        showSettingsOverlay();
    }

    /**
     * Do nothing until both bars exist. Every call clears and refills them from the current
     * preferences.
     */
    private void rebuildControlButtons() {
        if (bottomBar == null || controlsRight == null) {
            return;
        }

        bottomBar.removeAllViews();
        controlsRight.removeAllViews();
        // Reset so no stale reference survives the rebuild. playPauseButton stays null when the
        // play/pause control is disabled.
        playPauseButton = null;
        nextButton = null;

        if (AppPrefs.isControlEnabled(this, "left_control_apps")) {
            bottomBar.addView(createControlButton(R.drawable.ic_launcher_quick_apps, R.string.web_apps,
                    new ButtonClickListener2(this, 25)));
        }

        // The desktop layout ignores the left_control_* preferences except the apps button and the
        // voice control setting.
        if (desktopMode) {
            if (AppPrefs.isVoiceControlEnabled(this)) {
                bottomBar.addView(createControlButton(R.drawable.ic_mic, R.string.search_web,
                        new ButtonClickListener2(this, 8)));
            }
            bottomBar.addView(createControlButton(R.drawable.ic_bookmark, R.string.web_bookmarks,
                    new ButtonClickListener2(this, 14)));
            bottomBar.addView(createControlButton(R.drawable.ic_home, R.string.web_home,
                    new ButtonClickListener2(this, 15)));
            bottomBar.addView(createControlButton(R.drawable.ic_refresh, R.string.refresh,
                    new ButtonClickListener2(this, 16)));
            bottomBar.addView(createControlButton(
                    desktopMode2 ? R.drawable.ic_phone : R.drawable.ic_desktop,
                    desktopMode2 ? R.string.mobile_mode : R.string.desktop_mode,
                    new ButtonClickListener2(this, 17)));
            bottomBar.addView(createControlButton(R.drawable.ic_youtube, R.string.car_youtube_title,
                    new ButtonClickListener2(this, 18)));
            addSearchButton(R.string.search_web);
            bottomBar.addView(createControlButton(R.drawable.ic_settings, R.string.settings_title,
                    new ButtonClickListener2(this, 19)));
            bottomBar.addView(createControlButton(R.drawable.ic_back, R.string.back,
                    new ButtonClickListener2(this, 20)));
        } else {
            addControlButton("left_control_voice", R.drawable.ic_mic, R.string.voice_search,
                    new ButtonClickListener2(this, 21));
            addControlButton("left_control_previous", R.drawable.ic_previous, R.string.previous,
                    new ButtonClickListener2(this, 26));
            if (AppPrefs.isControlEnabled(this, "left_control_play_pause")) {
                playPauseButton = createControlButton(
                        isPlaying ? R.drawable.ic_pause : R.drawable.ic_play,
                        isPlaying ? R.string.pause : R.string.play,
                        new ActionClickListener2(this, 1));
                bottomBar.addView(playPauseButton);
            }
            addControlButton("left_control_next", R.drawable.ic_next, R.string.next,
                    new ActionClickListener2(this, 4));
            addControlButton("left_control_home", R.drawable.ic_home, R.string.home,
                    new ButtonClickListener2(this, 1));
            addControlButton("left_control_refresh", R.drawable.ic_refresh, R.string.refresh,
                    new ButtonClickListener2(this, 2));
            addControlButton("left_control_video_scale", R.drawable.ic_aspect_ratio, R.string.video_scale,
                    new ButtonClickListener2(this, 3));
            boolean speedEnabled = AppPrefs.isVietmapSpeedWidgetAa(this);
            boolean vietmapEnabled = "vietmap".equals(AppPrefs.getSpeedBubbleSource(this));
            // Speed bubble buttons go into the main bar when the control menu sits at the bottom.
            boolean anyReloadEnabled = speedEnabled
                    && "bottom".equals(AppPrefs.getControlMenuPosition(this));
            boolean anyMoveEnabled = AppPrefs.isSpeedBubbleMoveButtonEnabled(this);
            addControlButton("left_control_vietmap_widget",
                    speedEnabled ? R.drawable.ic_speedometer_off : R.drawable.ic_speedometer,
                    speedEnabled ? R.string.hide_speed_bubble : R.string.show_speed_bubble,
                    new ButtonClickListener2(this, 4));
            // The right-side copies appear only when the bubble buttons are not placed in the main
            // bar, so each button is added at most once.
            if (speedEnabled && vietmapEnabled && AppPrefs.isSpeedBubbleReloadButtonEnabled(this) && !anyReloadEnabled) {
                controlsRight.addView(createControlButton(R.drawable.ic_speedometer_reconnect,
                        R.string.reload_speed_bubble, new ButtonClickListener2(this, 5)));
            }
            if (speedEnabled && anyMoveEnabled && !anyReloadEnabled) {
                controlsRight.addView(createControlButton(R.drawable.ic_drag_indicator,
                        R.string.move_speed_bubble, new ButtonClickListener2(this, 6)));
            }

            if (AppPrefs.isControlEnabled(this, "browser_button_enabled")) {
                bottomBar.addView(createControlButton(R.drawable.ic_public, R.string.search_web,
                        new ButtonClickListener2(this, 7)));
            }

            addSearchButton(R.string.search);
            bottomBar.addView(createControlButton(R.drawable.ic_settings, R.string.settings_title,
                    new ButtonClickListener2(this, 9)));
            // These are the bottom-menu placements of the same reload and move buttons skipped on
            // the right side above.
            if (anyReloadEnabled) {
                if (vietmapEnabled && AppPrefs.isSpeedBubbleReloadButtonEnabled(this)) {
                    bottomBar.addView(createControlButton(R.drawable.ic_speedometer_reconnect,
                            R.string.reload_speed_bubble, new ButtonClickListener2(this, 10)));
                }
                if (anyMoveEnabled) {
                    bottomBar.addView(createControlButton(R.drawable.ic_drag_indicator,
                            R.string.move_speed_bubble, new ButtonClickListener2(this, 12)));
                }
            }

            addControlButton("left_control_back", R.drawable.ic_back, R.string.back,
                    new ButtonClickListener2(this, 13));
        }
        layoutSizes();
        updateControlVisibility();
    }

}
