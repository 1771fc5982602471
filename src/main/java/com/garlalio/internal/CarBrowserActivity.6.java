package com.garlalio.internal;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import com.garlalio.youtube.CarViewWebView;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.function.IntConsumer;

public class CarBrowserActivity extends CarActivity
        implements CarSettingsCallbacks, PreferenceOwner, LifecycleHook, StatsListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each action is saved under its string, not its position. The array order sets the order of
     * the media key menu.
     */
    private static final String[] MEDIA_KEY_ACTIONS = new String[]{
            "previous",
            "next",
            "voice_search",
            "rewind",
            "fast_forward",
            "none"
    };

    /**
     * The position in this array is the fit mode saved under "youtube_video_fit_mode".
     */
    private static final int[] VIDEO_FIT_LABELS = new int[]{
            R.string.video_fit_contain,
            R.string.video_fit_cover,
            R.string.video_fit_fill
    };

    private static MediaServiceConnection pendingConnection;

    /**
     * A weak reference, so this static field does not keep a finished activity alive.
     */
    private static WeakReference<CarBrowserActivity> activeInstance = new WeakReference<>(null);

    private FrameLayout rootLayout;

    private ProgressBar progressBar;

    private WebView webView;

    private WebView secondaryWebView;

    private QrSplitLayout playbackController;

    private boolean desktopMode;

    private FrameLayout overlayContainer;

    private LinearLayout controlsOverlay;

    private View activeOverlay;

    private LinearLayout controlsRight;

    private LinearLayout bottomBar;

    private LinearLayout bottomLayout;

    private TextView loadingLabel;

    private LinearLayout errorLayout;

    private Button actionButton;

    private View customView;

    private CustomPlayerView activeFallbackView;

    private LinearLayout bottomBar2;

    private VoiceController youtubePlayer;

    private LinearLayout controlRow;

    private TextView isSearchActive;

    private boolean destroyed;
    private boolean pageReady;
    private boolean fullscreenTransitioning;
    private boolean fullscreenPending;
    private boolean controlsVisible;
    private long lastSavedTime;
    private long durationMs;
    private int videoFitMode;
    private int activeRequestId;
    private int lastRequestId;

    private TextView qualityLabel;
    private InputListener primaryInputListener;
    private InputListener secondaryInputListener;
    private InputListener tertiaryInputListener;
    private SearchListener searchListener;
    private MessageSink messageSink;
    private PlaybackSession playbackSession;

    private boolean adPlaybackActive;

    private boolean stateRestored;

    private String homeUrl = "https://m.youtube.com/";
    private String pendingUrl;

    private static final String PREFS_NAME = "carview_browser";

    private static final String KEY_LAST_URL = "last_url";
    private static final String KEY_LAST_POSITION = "last_position";
    private static final String KEY_LAST_PROJECTED_PLAYABLE_URL = "last_projected_playable_url";
    private static final String KEY_LAST_PROJECTED_PLAYABLE_POSITION = "last_projected_playable_position";

    private static final long CONTROLS_DELAY_MS = 15000L;

    private static final int OVERLAY_PADDING_DP = 20;

    private static final long SHORT_DELAY_MS = 250L;

    private static final long LONG_TIMEOUT_MS = 15000L;

    private SharedPreferences prefs;

    private SharedPreferences browserPrefs;

    private void releaseWebPlayer() {
        playbackController.release();
    }

    private void onHideOverlayClicked(View view) {
        removeOverlayView();
    }

    private TextView createSectionLabel(int resId) {
        TextView label = createLabel(resId, 14f);
        label.setTextColor(getColor(R.color.cv_primary));
        label.setAllCaps(true);
        return label;
    }

    public static void invokeMenuClicked(CarBrowserActivity activity, View view) {
        activity.onMenuClicked(view);
    }

    public static void invokeResetClick(CarBrowserActivity activity, View view) {
        activity.onResetClick(view);
    }

    public static void invokeGoHome(CarBrowserActivity activity) {
        activity.goHome();
    }

    private void buildVoiceOverlay() {
        bottomBar2 = new LinearLayout(this);
        bottomBar2.setOrientation(LinearLayout.VERTICAL);
        bottomBar2.setGravity(Gravity.CENTER);
        bottomBar2.setPadding(dp(20), dp(16), dp(20), dp(16));
        bottomBar2.setBackgroundResource(R.drawable.bg_voice_overlay);
        bottomBar2.setElevation(dp(30));
        ImageView icon = new ImageView(this);
        icon.setImageResource(R.drawable.ic_voice_listening);
        icon.setColorFilter(Color.WHITE);
        bottomBar2.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        isSearchActive = new TextView(this);
        isSearchActive.setTextColor(Color.WHITE);
        isSearchActive.setTextSize(18f);
        isSearchActive.setGravity(Gravity.CENTER);
        isSearchActive.setMaxLines(3);
        LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(dp(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        text.topMargin = dp(8);
        bottomBar2.addView(isSearchActive, text);
        actionButton = new Button(this);
        actionButton.setText(AndroidUtil.getLocalizedString(this, R.string.voice_cancel_search));
        actionButton.setAllCaps(false);
        actionButton.setTextColor(getColor(R.color.cv_background));
        actionButton.setBackgroundResource(R.drawable.bg_primary_button);
        // The cancel button's visibility follows adPlaybackActive as it stands when the overlay is
        // built.
        actionButton.setVisibility(adPlaybackActive ? View.VISIBLE : View.GONE);
        actionButton.setOnClickListener(new ActionClickListener2(this, 2));
        LinearLayout.LayoutParams btn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        btn.topMargin = dp(8);
        bottomBar2.addView(actionButton, btn);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        String position = AppPrefs.getControlMenuPosition(this);
        // The margin is larger when the control menu sits at the bottom, so the voice overlay
        // stays clear of it.
        int bottomMargin = "bottom".equals(position) ? 116 : 54;
        params.bottomMargin = dp(bottomMargin);
        rootLayout.addView(bottomBar2, params);
        // The voice overlay starts hidden.
        bottomBar2.setVisibility(View.GONE);
    }

    private void onVideoLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutControls();
    }

    private void onMediaKeyChoice(int choice, String prefKey, Button button, int labelRes, View view) {
        // choice comes from the menu loop, so it is always a valid index here.
        String action = MEDIA_KEY_ACTIONS[choice];
        AppPrefs.getCarviewPreferences(this).edit().putString(prefKey, action).apply();
        updateKeyBindingText(button, labelRes, action);
        removeOverlayView();
    }

    private LinearLayout.LayoutParams createPaddedParams() {
        LinearLayout.LayoutParams params = createFullWidthParams();
        params.topMargin = dp(12);
        return params;
    }

    public static void invokeUrlItemClicked(CarBrowserActivity activity, String s, View view) {
        activity.onUrlItemClicked(s, view);
    }

    public static void invokeApplyUserAgent(CarBrowserActivity activity) {
        activity.applyUserAgent();
    }

    public static void invokeApplyFlag(CarBrowserActivity activity, String key, boolean value) {
        activity.applyFlag(key, value);
    }

    private void cycleVideoFitMode() {
        // Wraps around the label list. With three modes, 2 moves to 0.
        videoFitMode = (videoFitMode + 1) % VIDEO_FIT_LABELS.length;
        AppPrefs.getCarviewPreferences(this).edit().putInt("youtube_video_fit_mode", videoFitMode).apply();
        WebViewScripts.setVideoFit(webView, videoFitMode);
        // The controls are shown again only while customView is set.
        if (customView != null) {
            showControls();
        }
    }

    private void showVoicePermissionMessage() {
        displayMessage(AndroidUtil.getLocalizedString(this, R.string.voice_permission_required));
    }

    private void onOverlayCloseClicked(View view) {
        removeOverlayView();
    }

    private Switch createSwitchRow(int labelRes, String key, boolean value) {
        Switch toggle = new Switch(this);
        toggle.setText(AndroidUtil.getLocalizedString(this, labelRes));
        toggle.setTextColor(Color.WHITE);
        toggle.setTextSize(16.0F);
        toggle.setPadding(dp(8), dp(8), dp(8), dp(8));
        toggle.setChecked(value);
        toggle.setOnCheckedChangeListener(new ToggleListener(1, this, key));
        return toggle;
    }

    public static void invokeHomeClicked(CarBrowserActivity activity, View view) {
        activity.onHomeClicked(view);
    }

    public static void invokeNextClicked(CarBrowserActivity activity, View view) {
        activity.onNextClicked(view);
    }

    public static void invokeNavigateTo(CarBrowserActivity activity, String s) {
        activity.navigateTo(s);
    }

    // Drops the running instance and releases the pending static connection.
    public static void releaseActiveInstance() {
        // The weak reference is cleared before detaching, so get() returns null while detach runs.
        CarBrowserActivity activity = activeInstance.get();
        activeInstance.clear();
        if (activity != null) {
            activity.detachVideoController();
        }
        // The static field is read and set to null before disconnecting, so each connection is
        // disconnected at most once.
        MediaServiceConnection connection = pendingConnection;
        pendingConnection = null;
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void onMediaKeyClick(Button button, int labelRes, String key, String defaultValue, View view) {
        showMediaKeyMenu(button, labelRes, key, defaultValue);
    }

    private void onOverlayClickTap(View view) {
        removeOverlayView();
    }

    private void startYoutubePlayer() {
        stopPlayback();
        if (youtubePlayer != null) {
            youtubePlayer.restartListening();
        }
        setOverlayHidden(true);
        closeSearchBox();
        if (customView != null) {
            resumePlaybackUi();
        }
        // The page URL and title are passed only in desktop mode. Otherwise both are null.
        String url = desktopMode ? secondaryWebView.getUrl() : null;
        String title = desktopMode ? secondaryWebView.getTitle() : null;
        BrowserCallback browserCallback = new BrowserCallback(this, 0);
        SwitchRunnable switchRunnable = new SwitchRunnable(this, 3);
        SwitchRunnable switchRunnable2 = new SwitchRunnable(this, 4);
        SwitchRunnable switchRunnable3 = new SwitchRunnable(this, 5);
        DispatchRunnable3 dispatchRunnable3 = new DispatchRunnable3(playbackController, 0);
        DispatchRunnable3 dispatchRunnable32 = new DispatchRunnable3(playbackController, 1);
        SwitchRunnable switchRunnable4 = new SwitchRunnable(this, 6);
        HomeLauncherView homeLauncherView = new HomeLauncherView(this, this, url, title, browserCallback, switchRunnable, switchRunnable2, switchRunnable3, dispatchRunnable3, dispatchRunnable32, switchRunnable4);
        customPlayerDelegate = homeLauncherView;
        homeLauncherView.closeAction = new SwitchRunnable(this, 7);
        HomeLauncherView homeLauncherView2 = customPlayerDelegate;
        DashboardView dashboardView = castCallbacks;
        homeLauncherView2.titleListener = new DashboardTitleListener(dashboardView, 0);
        customPlayerDelegate.rebuild();
        // On API 30 and up the session state is set after the first rebuild, so the view is
        // rebuilt again to show it.
        if (Build.VERSION.SDK_INT >= 30) {
            // The SessionStore is created once and reused by later calls.
            if (mediaHelper == null) {
                mediaHelper = new SessionStore(this);
            }
            customPlayerDelegate.sessionActive = mediaHelper.isRunning();
            customPlayerDelegate.sessionAction = new ActionRunner(mediaHelper, 3);
            customPlayerDelegate.rebuild();
        }
        rootLayout.addView(customPlayerDelegate, new FrameLayout.LayoutParams(-1, -1));
    }

    public static void invokeRefreshPanels(CarBrowserActivity activity) {
        activity.refreshPanels();
    }

    public static void invokeApplySyncState(CarBrowserActivity activity, SyncState state) {
        activity.applySyncState(state);
    }

    public static void invokeAttachVideoController(CarBrowserActivity activity, MediaServiceConnection connection) {
        activity.attachVideoController(connection);
    }

    private void removeOverlayView() {
        // The field is cleared first, so a second call during removal finds null. An overlay with
        // no parent is dropped without a removeView call.
        View overlay = activeOverlay;
        activeOverlay = null;
        if (overlay != null) {
            ViewParent parent = overlay.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(overlay);
            }
        }
    }

    private void setContentViewWith(View view) {
        setContentView(view);
    }

    private void acceptIntAndHide(IntConsumer consumer, int value, View view) {
        consumer.accept(value);
        removeOverlayView();
    }

    private void startPlaybackWebView() {
        // Does nothing unless desktop mode is on and the secondary WebView exists.
        if (desktopMode && secondaryWebView != null) {
            if (youtubePlayer != null) {
                youtubePlayer.restartListening();
            }
            setOverlayHidden(true);
            closeSearchBox();
            if (customView != null) {
                resumePlaybackUi();
            }
            stopPlayback();
            activeFallbackView = new CustomPlayerView(this, this, secondaryWebView.getUrl(), secondaryWebView.getTitle(), new BrowserCallback(this, 2), new SwitchRunnable(this, 26));
            rootLayout.addView(activeFallbackView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public static void invokeFinishPlayback(CarBrowserActivity activity) {
        activity.finishPlayback();
    }

    public static void invokeResetVoiceState(CarBrowserActivity activity) {
        activity.resetVoiceState();
    }

    public static void invokeDetachVideoController(CarBrowserActivity activity) {
        activity.detachVideoController();
    }

    private int dp(int value) {
        // Rounds to the nearest pixel. At density 1.5, dp(44) is 66 px. At density 2.0, dp(20) is
        // 40 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void restoreState(Bundle savedInstanceState) {
        initLayout(savedInstanceState);
    }

    private void hideOverlay(View view) {
        removeOverlayView();
    }

    // Moves D-pad focus into the page when no overlay covers it.
    private void requestDpadFocus() {
        // Focus is moved only when the page is ready, outside desktop mode, with car D-pad mode
        // on, when validateUrl(homeUrl) returns null and no overlay container is visible.
        if (destroyed || !pageReady || desktopMode || !AppPrefs.isCarDpadMode(this) || Preconditions2.validateUrl(homeUrl) != null || (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE)) {
            return;
        }
        WebView view = webView;
        if (view instanceof CarViewWebView) {
            CarViewWebView carViewWebView = (CarViewWebView) view;
            if (carViewWebView.dpadEnabled) {
                carViewWebView.requestFocus();
                // The script steps focus "next"/"down" only if the page defines __carViewDpad and
                // no element carries data-carview-dpad yet, so focus already in the page stays
                // put.
                carViewWebView.evaluateJavascript("if(window.__carViewDpad&&!document.querySelector('[data-carview-dpad]'))window.__carViewDpad('next','down',false);", null);
            }
        }
    }

    public static void invokeRetryTap(CarBrowserActivity activity, View view) {
        activity.onRetryTap(view);
    }

    public static void invokeOverlayClick2(CarBrowserActivity activity, View view) {
        activity.onOverlayClick2(view);
    }

    public static void invokeFinishPlaybackAgain(CarBrowserActivity activity) {
        activity.finishPlayback();
    }

    private void resumePlaybackUi() {
        // Raising lastRequestId separates earlier requests from later ones. The fullscreen flags
        // are set before the web player stops.
        fullscreenPending = true;
        lastRequestId++;
        // Auto fullscreen is turned off only while a fullscreen transition is running.
        if (fullscreenTransitioning) {
            WebViewScripts.setAutoFullscreenSuppressed(webView, true);
        }
        stopWebPlayback();
    }

    private void onWebViewFocus(WebView view) {
        // Calls for a WebView other than the current one, or after destroy, are ignored.
        if (destroyed || webView != view) {
            return;
        }
        VideoScripts.applyScripts(view);
    }

    private void onVideoFitSelected(Button button, int fitMode) {
        AppPrefs.getCarviewPreferences(this).edit().putInt("youtube_video_fit_mode", fitMode).apply();
        updateFitModeText(button, fitMode);
    }

    private HomeLauncherView customPlayerDelegate;

    private SessionStore mediaHelper;

    private DashboardView castCallbacks;

    /**
     * volatile makes a write from another thread visible to the checks in the position callbacks.
     */
    private volatile boolean playbackAttached;

    private void showControls() {
        if (destroyed || controlsOverlay == null) {
            return;
        }
        // In desktop mode the overlay rows are hidden, yet controlsVisible is still set and the
        // hide timer still starts.
        if (desktopMode) {
            controlsVisible = true;
            controlsOverlay.setVisibility(View.GONE);
            if (bottomLayout != null) {
                bottomLayout.setVisibility(View.GONE);
            }
            if (controlRow != null) {
                controlRow.setVisibility(View.GONE);
            }
            updateControlVisibility();
            scheduleControlsHide(4000L);
            return;
        }
        // Outside desktop mode the controls are shown only while customView is set.
        if (customView == null) {
            return;
        }
        controlsVisible = true;
        controlsOverlay.setVisibility(View.VISIBLE);
        updateControlVisibility();
        updateProgress(lastSavedTime, durationMs);
        // Each bringToFront puts a view above the ones raised before it, so this order sets the
        // stacking: overlay, bottomLayout, bottomBar, controlsRight, then the voice overlay on
        // top.
        controlsOverlay.bringToFront();
        if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
            bottomLayout.bringToFront();
        }
        bottomBar.bringToFront();
        if (controlsRight != null) {
            controlsRight.bringToFront();
        }
        if (bottomBar2 != null && bottomBar2.getVisibility() == View.VISIBLE) {
            bottomBar2.bringToFront();
        }
        // Layout runs after the reordering, and the controls hide again after 4000 ms.
        layoutControls();
        scheduleControlsHide(4000L);
    }

    public static boolean invokeOverlayTouch(CarBrowserActivity activity, View view, MotionEvent event) {
        return activity.onOverlayTouch(view, event);
    }

    public static void invokeScheduleControlsHide(CarBrowserActivity activity) {
        activity.scheduleControlsHide(4000L);
    }

    private void hideLoadingIndicators() {
        loadingLabel.setVisibility(View.GONE);
        // The progress bar stays visible until progress reaches 100. The label is hidden either
        // way.
        if (progressBar.getProgress() >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void applyUserAgent() {
        if (webView != null) {
            WebViewScripts.setVideoQuality(webView, AppPrefs.getYoutubeVideoQuality(this));
        }
    }

    private void showVideoFitMenu(Button button, View view) {
        CharSequence[] labels = new CharSequence[VIDEO_FIT_LABELS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = AndroidUtil.getLocalizedString(this, VIDEO_FIT_LABELS[i]);
        }
        showOptionsMenu(AndroidUtil.getLocalizedString(this, R.string.video_fit_mode), labels, AppPrefs.getYoutubeVideoFitMode(this), new SelectionListener(this, button));
    }

    private void showPlayerLoaded() {
        loadingLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public static void invokeNavigateToAgain(CarBrowserActivity activity, String s) {
        activity.navigateTo(s);
    }

    public static void invokePositionRestored(CarBrowserActivity activity, int requestId, WebView view, String url, long position) {
        activity.onPositionRestored(requestId, view, url, position);
    }

    public static void invokeLoadVideoUrl(CarBrowserActivity activity, String s) {
        activity.loadVideoUrl(s);
    }

    private String formatTime(long seconds) {
        // Negative input is clamped to 0. Example: 3725 gives "1:02:05" and 125 gives "2:05".
        // Locale.US keeps ASCII digits.
        long safeSeconds = Math.max(0, seconds);
        long hours = safeSeconds / 3600;
        long minutes = (safeSeconds % 3600) / 60;
        long secs = safeSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    private void onPositionRestored(int requestId, WebView view, String url, long position) {
        // Restores a saved position only if this request is still the latest, no ad is playing,
        // playback is attached and the same WebView still shows the URL the request was made for.
        // Any older callback fails the requestId check and does nothing.
        if (desktopMode || requestId != activeRequestId || adPlaybackActive || !playbackAttached || webView == null || webView != view || !Preconditions2.urlMatches(webView.getUrl(), url)) {
            return;
        }
        // Zero or a negative position means nothing was saved, so the video stays where it is. It
        // is paused in both cases.
        if (position > 0L) {
            VideoScripts.seekTo(webView, position);
        }
        VideoScripts.pauseVideo(webView);
    }

    private void onQualitySelected(String[] qualities, Button button, int index) {
        String quality = qualities[index];
        AppPrefs.getCarviewPreferences(this).edit().putString("youtube_video_quality", quality).apply();
        updateResolutionButton(button, quality);
    }

    private void showMediaKeyMenu(Button button, int labelRes, String key, String defaultValue) {
        // The menu opens only while the overlay container is visible. Any overlay already open is
        // removed first, so at most one is shown.
        if (overlayContainer == null || overlayContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        removeOverlayView();
        FrameLayout overlay = new FrameLayout(this);
        overlay.setBackgroundColor(0xC9000000);
        // The clickable backdrop takes touches meant for views behind it, and a tap on it closes
        // the menu.
        overlay.setClickable(true);
        overlay.setFocusable(true);
        overlay.setOnClickListener(new ButtonClickListener2(this, 11));
        LinearLayout menu = createGroupLayout();
        // Making the menu clickable stops taps inside it from reaching the backdrop's close
        // listener.
        menu.setClickable(true);
        menu.setElevation(dp(48));
        menu.setPadding(dp(18), dp(16), dp(18), dp(16));
        TextView title = createLabel(R.string.media_key_section, 20.0F);
        title.setText(AndroidUtil.getLocalizedFormat(this, R.string.media_key_choose_action, AndroidUtil.getLocalizedString(this, labelRes)));
        menu.addView(title, createFullWidthParams());
        String currentAction = AppPrefs.getCarviewPreferences(this).getString(key, defaultValue);
        int currentIndex = mediaKeyActionIndex(currentAction);
        for (int index = 0; index < MEDIA_KEY_ACTIONS.length; index++) {
            Button optionButton = createButton();
            // The same index selects both the action and its label, so actionLabelIds must list
            // labels in MEDIA_KEY_ACTIONS order.
            String label = AndroidUtil.getLocalizedString(this, actionLabelIds[index]);
            // The current action gets a check mark. An action that matches nothing in the list
            // gets no mark.
            if (index == currentIndex) {
                label = MathUtil.concatTwo("\u2713  ", label);
            }
            optionButton.setText(label);
            // These copies are effectively final so the lambda can capture them.
            Button capturedButton = button;
            int capturedLabelRes = labelRes;
            int choice = index;
            optionButton.setOnClickListener(view -> onMediaKeyChoice(choice, key, capturedButton, capturedLabelRes, view));
            LinearLayout.LayoutParams optionParams = createFullWidthParams();
            optionParams.topMargin = dp(6);
            menu.addView(optionButton, optionParams);
        }
        Button cancelButton = createButton();
        cancelButton.setText(AndroidUtil.getLocalizedString(this, android.R.string.cancel));
        cancelButton.setOnClickListener(new ButtonClickListener2(this, 22));
        LinearLayout.LayoutParams cancelParams = createFullWidthParams();
        cancelParams.topMargin = dp(12);
        menu.addView(cancelButton, cancelParams);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setFillViewport(false);
        scrollView.addView(menu, new FrameLayout.LayoutParams(-1, -2));
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        contentParams.leftMargin = dp(36);
        contentParams.rightMargin = dp(36);
        contentParams.topMargin = dp(20);
        contentParams.bottomMargin = dp(20);
        overlay.addView(scrollView, contentParams);
        overlayContainer.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        activeOverlay = overlay;
        overlay.bringToFront();
    }

    public static void invokeSetSafetyNotice(CarBrowserActivity activity, TextView view) {
        activity.setSafetyNotice(view);
    }

    public static void invokeHandleBackPressed(CarBrowserActivity activity) {
        activity.handleBackPressed();
    }

    private void seekWebViewPosition(int requestId, WebView view, String url, long position) {
        // Uses the same guard as onPositionRestored. Unlike that method it always seeks, even to
        // position 0.
        if (desktopMode || requestId != activeRequestId || adPlaybackActive || !playbackAttached || webView == null || webView != view || !Preconditions2.urlMatches(webView.getUrl(), url)) {
            return;
        }
        VideoScripts.seekTo(webView, position);
        VideoScripts.pauseVideo(webView);
    }

    public static void invokeSeekToSeconds(CarBrowserActivity activity, int seconds) {
        activity.seekToSeconds(seconds);
    }

    private ImageButton createControlButton(int iconRes, int descriptionRes, View.OnClickListener listener) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconRes);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setColorFilter(Color.WHITE);
        button.setBackgroundResource(R.drawable.bg_surface_control_button);
        button.setContentDescription(AndroidUtil.getLocalizedString(this, descriptionRes));
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        // The listener is wrapped rather than set directly.
        button.setOnClickListener(new DispatchClickListener(1, this, listener));
        button.setLayoutParams(new LinearLayout.LayoutParams(dp(44), dp(44)));
        return button;
    }

    private void showResolutionMenu(Button button, View view) {
        String[] qualities = WebViewScripts.QUALITY_HEIGHTS;
        // Exactly eight entries are read, so QUALITY_HEIGHTS must hold at least eight.
        CharSequence[] choices = new CharSequence[8];
        for (int i = 0; i < 8; i++) {
            choices[i] = formatQualityLabel(qualities[i]);
        }
        showOptionsMenu(AndroidUtil.getLocalizedString(this, R.string.video_resolution), choices, qualityIndex(AppPrefs.getYoutubeVideoQuality(this)), new SelectionListener(this, qualities, button));
    }
}
