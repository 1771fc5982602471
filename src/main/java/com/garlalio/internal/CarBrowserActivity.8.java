package com.garlalio.internal;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlalio.youtube.CarViewCarService;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;
import com.google.android.gms.car.CarActivityHost;

import java.lang.ref.WeakReference;

public class CarBrowserActivity extends CarActivity implements PlaybackHost, VoiceSearchHost, MediaControlHost,
        WebChromeHost, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LAST_PROJECTED_POSITION_KEY =
            "last_projected_playable_position";
    private static final long OVERLAY_HIDE_DELAY_MS = 4000L;
    private static final int MAX_SPAN = 24;
    private static final int[] VIDEO_FIT_LABELS = {
            com.nghien.carviewapp.duodirect.auto.R.string.video_fit_contain,
            com.nghien.carviewapp.duodirect.auto.R.string.video_fit_cover,
            com.nghien.carviewapp.duodirect.auto.R.string.video_fit_fill
    };
    /**
     * Starts as an empty reference so readers never see a null field, and it never keeps the
     * activity alive.
     */
    private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);
    private ProgressBar progressBar;
    private boolean leftWatchPage;
    private TextView loadingLabel;
    private boolean exitedFullscreen;
    private boolean resumePending;
    private FrameLayout fullscreenContainer;
    private boolean openFirstResultPending;
    private boolean webMode;
    private boolean desktopMode;
    private LinearLayout hintBar;
    private boolean playbackBlocked;
    private boolean voiceSearchActive;
    private CaviPanelView hintPanel;
    private int leaveCount;
    private LinearLayout controlsOverlay;
    private LinearLayout bottomLayout;
    private TextView currentTimeView;
    private LinearLayout controlRow;
    private TextView titleView;
    private boolean controlsTouched;
    private Button qualityButton;
    private boolean seeking;
    private ImageButton fullscreenExitButton;
    private int customViewGeneration;
    private VoiceController voiceController;
    private long lastSaveTime;
    private FrameLayout activeOverlay;
    private String lastSavedUrl;
    private View dialogView;
    private boolean inForeground;
    private View customView;
    private boolean destroyed;
    private View customViewTouchLayer;
    private String pendingQuery;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private SearchController searchController;
    private CarViewMediaCallback mediaCallback;
    private SearchInputWatcher searchInputWatcher;
    private MapController mapController;
    private SearchEditText searchEditText;
    private SearchOverlayView searchOverlay;
    private BrowserConfig browserConfig;
    private FrameLayout rootLayout;
    private WebView webView;
    private SharedPreferences preferences;
    private WebView secondaryWebView;
    private boolean playRequested;
    private String pendingVideoUrl;
    private WebMediaController mediaController;
    private WebOverlayDialog webDialog;
    private HomeLauncherView homeLauncher;
    private QrSplitLayout qrLayout;
    private long pendingVideoPosition;
    private boolean resumeRequested;
    private String resumeUrl;
    private PlayerBridge playerBridge;
    private boolean isPlaying;
    private PlaybackScriptBridge playbackScript;
    private volatile boolean playbackAttached;
    private PageScriptBridge pageScript;
    private boolean controlsVisible;
    private boolean autoAdvance;
    private boolean customViewIsPlayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String currentUrl = "https://m.youtube.com/";
    private final Runnable controlsRunnable = new ActivityTask(this, 27);
    private final Runnable hideHintRunnable = new ActivityTask(this, 28);

    /**
     * Static accessors let other classes in this package reach private members and fields.
     */
    public static void accessLoadVideoUrl(CarBrowserActivity activity, String text) {
        activity.loadVideoUrl(text);
    }

    public static void accessHideControls(CarBrowserActivity activity) {
        activity.hideControls();
    }

    public static boolean accessIsDestroyed(CarBrowserActivity activity) {
        return activity.destroyed;
    }

    public static void accessSetFitLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.setFitLabel(view, value);
    }

    /**
     * While the user is touching the controls, hiding is postponed by OVERLAY_HIDE_DELAY_MS (4000
     * ms) instead of happening now.
     */
    private void hideControls() {
        if (controlsTouched) {
            scheduleControlsHide(OVERLAY_HIDE_DELAY_MS);
            return;
        }
        controlsVisible = false;
        if (controlsOverlay != null) controlsOverlay.setVisibility(View.GONE);
        if (bottomLayout != null) bottomLayout.setVisibility(View.GONE);
        if (controlRow != null) controlRow.setVisibility(View.GONE);
        updateControlVisibility();
    }

    /**
     * The pending flag is cleared on every path, so one request opens at most one result. Calls
     * for a WebView that is no longer the main one are dropped.
     */
    private void openFirstSearchResult(WebView target) {
        if (!openFirstResultPending || !CarViewPrefs.isVoiceAutoPlayFirstResult(this) || destroyed || webView != target) {
            openFirstResultPending = false;
            return;
        }
        openFirstResultPending = false;
        // The script polls for a watch link up to 21 times, 250 ms apart, which is about 5 s in
        // total. It skips promoted renderers and clicks the first match.
        target.evaluateJavascript(
                "(() => {\n" +
                "  function openFirstResult(attempt) {\n" +
                "    const links = document.querySelectorAll('a[href*=\"watch?v=\"]');\n" +
                "    for (const link of links) {\n" +
                "      const href = link.getAttribute('href') || '';\n" +
                "      if (!href.includes('watch?v=')) continue;\n" +
                "      if (link.closest(\n" +
                "          'ytm-promoted-video-renderer, '\n" +
                "          + 'ytm-promoted-sparkles-web-renderer')) continue;\n" +
                "      link.click();\n" +
                "      return;\n" +
                "    }\n" +
                "    if (attempt < 20) {\n" +
                "      setTimeout(() => openFirstResult(attempt + 1), 250);\n" +
                "    }\n" +
                "  }\n" +
                "  openFirstResult(0);\n" +
                "})()\n", null);
    }

    /**
     * Any active voice search is ended before listening starts again. Without RECORD_AUDIO only a
     * message is shown. Auto-restart needs both the caller's request and the user setting.
     */
    private void startVoiceInput(boolean requested) {
        if (!CarViewPrefs.isVoiceControlEnabled(this)) return;
        if (voiceSearchActive) {
            exitVoiceSearch();
        }
        boolean hasRecordAudio =
                PermissionCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO")
                        == PackageManager.PERMISSION_GRANTED;
        if (!hasRecordAudio) {
            showMessage(ResourceText.getLocalizedString(this,
                    com.nghien.carviewapp.duodirect.auto.R.string.voice_permission_required));
            return;
        }
        if (voiceController != null) {
            if (requested && CarViewPrefs.isVoiceAutoRestart(this)) {
                voiceController.beginListening(true);
            } else {
                voiceController.beginListening(false);
            }
        }
    }

    public static void accessOnMenuButtonClick(CarBrowserActivity activity, View view) {
        activity.onMenuButtonClick(view);
    }

    public static void accessUpdateLayout(CarBrowserActivity activity) {
        activity.updateLayout();
    }

    public static TextView accessCurrentTimeView(CarBrowserActivity activity) {
        return activity.currentTimeView;
    }

    public static void accessSetSpeedLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.setSpeedLabel(view, value);
    }

    private void hideSearchView() {
        closeDialog();
        if (activeOverlay != null) activeOverlay.setVisibility(View.GONE);
    }

    private void onSettingsButtonClick(View view) {
        showSettingsPanel();
    }

    /**
     * Re-applies localized strings and mode-dependent hints. Controller exceptions are swallowed
     * so the rest of the refresh still runs.
     */
    private void refreshSearchUi() {
        BrowserHelper.setYoutubeCookiePref(this);
        if (searchOverlay != null) {
            if (searchInputWatcher != null) {
                closeSearchBox(true);
            } else {
                exitVoiceSearch();
            }
        }
        if (searchController != null) {
            try {
                searchController.setSearchHint(ResourceText.getLocalizedString(this,
                        webMode ? com.nghien.carviewapp.duodirect.auto.R.string.search_web :
                                com.nghien.carviewapp.duodirect.auto.R.string.search));
            } catch (RuntimeException ignored) {}
        }
        updatePlayIcon(isPlaying);
        removeOverlay();
        loadingLabel.setText(ResourceText.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.loading));
        if (fullscreenExitButton != null) {
            fullscreenExitButton.setContentDescription(ResourceText.getLocalizedString(this, com.nghien.carviewapp.duodirect.auto.R.string.fullscreen_exit));
        }
        if (qualityButton != null) {
            qualityButton.setContentDescription(ResourceText.getLocalizedString(this,
                    com.nghien.carviewapp.duodirect.auto.R.string.video_quality));
            qualityButton.setText(formatQualityLabel(CarViewPrefs.getYoutubeVideoQuality(this)));
        }
        rebuildControlButtons();
    }

    /**
     * The flag is cleared first. Each controller call is guarded separately so a failure in
     * stopSearch still lets hideSearchBox run.
     */
    private void exitVoiceSearch() {
        voiceSearchActive = false;
        removeSearchOverlay();
        if (searchController != null) {
            try {
                searchController.stopSearch();
            } catch (RuntimeException ignored) {}
            try {
                searchController.hideSearchBox();
            } catch (RuntimeException ignored) {}
        }
        updateSearchButton();
        updateControlVisibility();
        hideOverlayButtons();
    }

    public static void accessOnPlayerOverlayClick(CarBrowserActivity activity, View view) {
        activity.onPlayerOverlayClick(view);
    }

    public static void accessToggleControls(CarBrowserActivity activity) {
        activity.toggleControls();
    }

    public static boolean accessControlsTouched(CarBrowserActivity activity) {
        return activity.controlsTouched;
    }

    public static void accessSetZoomLabel(CarBrowserActivity activity, int value, TextView view) {
        activity.setZoomLabel(view, value);
    }

    private void removeSearchOverlay() {
        SearchOverlayView overlay = this.searchOverlay;
        if (overlay == null) {
            return;
        }
        ViewGroup parent = rootLayout;
        if (parent != null) {
            parent.removeView(overlay);
        }
        this.searchOverlay = null;
    }

    private void onYoutubeButtonClick(View view) {
        startYoutubePlayer();
    }

    /**
     * Snapshots playbackAttached before swapping callbacks so onPlaybackAllowed fires only on a
     * false-to-true change during this call. The old callback is unregistered only when it
     * differs, so a re-bind to the same callback is not undone. Registration happens only while in
     * the foreground.
     */
    private void bindMediaService(MediaServiceConnection connection) {
        boolean wasAttached = this.playbackAttached;
        CarViewMediaCallback previous = this.mediaCallback;
        CarViewMediaCallback callback = connection.getCallback();
        if (previous != null && previous != callback) {
            previous.unregister(this);
        }
        this.mediaCallback = callback;
        if (callback != null && inForeground) {
            callback.register(this);
        }
        if (!wasAttached && this.playbackAttached) {
            onPlaybackAllowed();
        }
    }

    /**
     * Clears searchInputWatcher before removing the overlay so callers see the box as closed. The
     * listener removed is the captured watcher. Input stop is guarded so a host exception does not
     * abort the close.
     */
    private void closeSearchBox(boolean deactivate) {
        SearchInputWatcher watcher = searchInputWatcher;
        searchInputWatcher = null;
        removeSearchOverlay();
        TextView editText = searchEditText;
        if (editText != null) {
            if (watcher != null) {
                editText.removeTextChangedListener(watcher);
            }
            searchEditText.setOnEditorActionListener(null);
            try {
                a().stopInput();
            } catch (RuntimeException ignored) {}
        }
        // The detached watcher is marked inactive only when deactivate is true.
        if (deactivate && watcher != null) {
            watcher.active = false;
        }
    }

    public static boolean accessIsPlaybackPending(CarBrowserActivity activity) {
        return activity.isPlaybackPending();
    }

    public static void accessOnQualityButtonClick(CarBrowserActivity activity, Button button, View view) {
        activity.onQualityButtonClick(button, view);
    }

    public static int accessCustomViewGeneration(CarBrowserActivity activity) {
        return activity.customViewGeneration;
    }

    public static WeakReference accessActivityRef() {
        return activityRef;
    }

    private void hideOverlayButtons() {
        mainHandler.removeCallbacks(hideHintRunnable);
        if (hintBar != null) hintBar.setVisibility(View.GONE);
        if (hintPanel != null) hintPanel.setVisibility(View.GONE);
    }

    private void onHomeButtonClick(View view) {
        showHomeLauncher();
    }

    /**
     * The field is cleared before unregistering, so a re-entrant call finds nothing to unregister.
     */
    private void unbindMediaService() {
        CarViewMediaCallback callback = this.mediaCallback;
        this.mediaCallback = null;
        if (callback != null) {
            callback.unregister(this);
        }
    }

    /**
     * The new mode is persisted under "desktop_mode" before the settings are applied.
     */
    private void toggleDesktopMode() {
        desktopMode = !desktopMode;
        preferences.edit().putBoolean("desktop_mode", desktopMode).apply();
        applyWebSettings(true);
        removeOverlay();
    }

    /**
     * Progress of 100 or more hides both the bar and the loading label; anything lower shows them.
     */
    public void updateProgress(int p) {
        progressBar.setProgress(p);
        progressBar.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
        loadingLabel.setVisibility(p >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns true only when the query has a non-whitespace code point, so null, empty or
     * all-blank input is rejected. In the foreground the search runs at once. Otherwise the query
     * is kept in pendingQuery and the activity relaunches itself with MEDIA_PLAY_FROM_SEARCH. If
     * that launch throws, pendingQuery is cleared and false is returned.
     */
    public boolean submitSearch(String query) {
        if (!destroyed && query != null) {
            int i = 0;
            int len = query.length();
            boolean hasContent = false;
            while (i < len) {
                int cp = query.codePointAt(i);
                if (!Character.isWhitespace(cp)) {
                    hasContent = true;
                    break;
                }
                i += Character.charCount(cp);
            }
            if (hasContent) {
                if (inForeground) {
                    performSearch(query);
                    return true;
                }
                pendingQuery = query;
                try {
                    // SINGLE_TOP with REORDER_TO_FRONT brings the running instance forward instead
                    // of stacking a second copy of this activity.
                    startActivity(new Intent(this, getClass())
                            .setAction("android.media.action.MEDIA_PLAY_FROM_SEARCH")
                            .putExtra("query", query)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
                    return true;
                } catch (RuntimeException e) {
                    pendingQuery = null;
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isResumeRequested() {
        return resumeRequested;
    }

    public void resumePlaybackAt(String url, long position) {
        loadVideo(url, position);
    }

    @Override
    public void onPlayerStateChanged(int state) {}

    /**
     * The previous MapController is closed first so a re-attach never leaves two live instances.
     */
    @Override
    public void attach(CarActivityHost host) {
        super.attach(host);
        if (mapController != null) mapController.close();
        mapController = new MapController(this, new MapLinkHandler() {
            @Override public void onOpenMap(String url) {
                // Map guidance opens through the application context on the default display, not
                // on the car screen. Invalid directions URLs are ignored.
                Context context = CarBrowserActivity.this;
                if (!MapsGuidanceHelper.isValidDirectionsUrl(url)) return;
                ActivityOptions options = ActivityOptions.makeBasic();
                options.setLaunchDisplayId(Display.DEFAULT_DISPLAY);
                context.getApplicationContext().startActivity(
                        MapsGuidanceHelper.createGuidanceIntent(context, url), options.toBundle());
            }
            // Navigation and home go through the car host so they open in the car projection.
            @Override public void onNavigate(String url) {
                host.startCarProjectionActivity(
                        MapsGuidanceHelper.buildNavigationIntent(url));
            }
            @Override public void onHome() {
                CarBrowserActivity activity = CarBrowserActivity.this;
                host.startCarProjectionActivity(new Intent(
                        Intent.ACTION_MAIN).setComponent(new ComponentName(
                        activity, activity.getCarServiceClass())));
            }
            @Override public boolean isVisible() {
                return CarBrowserActivity.isActivityVisible(CarBrowserActivity.this);
            }
        });
    }

    /**
     * The localized context is installed before super, so every resource lookup uses it.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ResourceText.localizedContext(newBase));
    }

    /**
     * Reconciles a player state report with local state. When playback is not attached, anything
     * playing is stopped and the UI shows zero. When playback is blocked or in web mode, playback
     * is stopped and treated as not playing. The media callback gets these adjusted flags, but the
     * raw url argument rather than currentUrl.
     */
    @Override
    public void onPlaybackStateChanged(String title, String url, boolean playing, boolean transitioning,
                        long position, long duration) {
        if (!playbackAttached) {
            if (playing || transitioning) PlayerControls.stopPlayback(webView);
            updatePlayIcon(false);
            updatePlaybackPosition(0L, 0L);
            return;
        }
        if (playbackBlocked || webMode) {
            if (playing || transitioning) PlayerControls.stopPlayback(webView);
            playing = false;
            transitioning = false;
        }
        String previousUrl = currentUrl;
        // currentUrl only takes valid non-null URLs, so it is never null and the equals call below
        // is safe to make on it.
        if (url != null && YoutubeUrls.isValidUrl(url)) {
            currentUrl = url;
        }
        // A pending resume request is cleared only once the same URL is really playing, not while
        // it is still transitioning.
        if (resumeRequested && playing && YoutubeUrls.isSameUrl(resumeUrl, currentUrl)) {
            resetPlaybackState();
        }
        boolean nowPlaying = playing || transitioning;
        if (playing && mediaController != null) {
            mediaController.setEnabled(false);
        }
        boolean wasPlaying = this.isPlaying;
        boolean stateChanged = nowPlaying != wasPlaying;
        boolean startedNow = nowPlaying && !wasPlaying;
        updatePlayIcon(nowPlaying);
        updatePlaybackPosition(position, duration);
        if (!webMode && titleView != null) {
            String displayTitle = null;
            if (title != null) {
                int index = 0;
                while (index < title.length()) {
                    int codePoint = title.codePointAt(index);
                    if (!Character.isWhitespace(codePoint)) {
                        displayTitle = title.replace(" - YouTube", "").trim();
                        break;
                    }
                    index += Character.charCount(codePoint);
                }
            }
            if (displayTitle == null) displayTitle = "YouTube";
            titleView.setText(displayTitle);
        }
        // True when recovery is enabled and a watch page is playing that differs from the previous
        // URL, or that replaced a non-watch page.
        boolean urlChanged = CarViewPrefs.isFullscreenRecoveryCar(this)
                && nowPlaying
                && YoutubeUrls.isWatchUrl(currentUrl)
                && (!YoutubeUrls.isWatchUrl(previousUrl)
                || !YoutubeUrls.isSameUrl(previousUrl, currentUrl));
        if (!webMode && (startedNow && !leftWatchPage || urlChanged)
                && CarViewPrefs.isYoutubeAutoFullscreenCar(this)
                && YoutubeUrls.isWatchUrl(currentUrl)) {
            retryLoad();
            updateFullscreenRecovery();
            scheduleSeekRetries();
        }
        long now = SystemClock.elapsedRealtime();
        boolean urlUnchanged = currentUrl.equals(lastSavedUrl);
        // Throttles writes: a state or URL change saves at once, otherwise at most every 15000 ms.
        // For example, with steady playback saved at 10000 ms, the next write is at 25000 ms or
        // later.
        if (stateChanged || !urlUnchanged || now - lastSaveTime >= 15000L) {
            SharedPreferences.Editor editor = getSharedPreferences("carview_browser", MODE_PRIVATE)
                    .edit()
                    .putString("last_url", currentUrl)
                    .putLong("last_position", position)
                    .putString("last_title", title);
            // The projected keys are written only when the URL holds a video id, so they keep the
            // last playable video while browsing elsewhere.
            if (YoutubeUrls.findVideoId(currentUrl) != null) {
                editor.putString("last_projected_playable_url", currentUrl)
                        .putLong(LAST_PROJECTED_POSITION_KEY, position);
            }
            editor.apply();
            lastSaveTime = now;
            lastSavedUrl = currentUrl;
        }
        CarViewMediaCallback callback = mediaCallback;
        if (callback != null) {
            callback.onMetadataUpdated(this, title, url, playing, transitioning, position, duration);
        }
    }

    /**
     * currentUrl is updated even when playback is not attached, so later state reports compare
     * against the newest URL.
     */
    @Override
    public void onUrlChanged(String url) {
        if (webView != null && YoutubeUrls.isValidUrl(url)) {
            String previousUrl = currentUrl;
            currentUrl = url;
            if (!playbackAttached) {
                PlayerControls.stopPlayback(webView);
                updatePlayIcon(false);
                return;
            }
            if (!webMode) {
                // Leaving a watch page counts the exit, drops fullscreen and suspends playback
                // instead of stopping it.
                if (!YoutubeUrls.isWatchUrl(url)) {
                    leftWatchPage = true;
                    leaveCount++;
                    if (customView != null) {
                        onHideCustomView();
                    }
                    PlayerControls.suspendPlayback(webView);
                    updatePlayIcon(false);
                    return;
                }
                if (CarViewPrefs.isYoutubeAutoFullscreenCar(this) && !YoutubeUrls.isSameUrl(previousUrl, url)) {
                    retryLoad();
                    updateFullscreenRecovery();
                    scheduleSeekRetries();
                }
            }
        }
    }

    @Override
    public void onPlaybackProgress(String title, String url, long position, long duration) {
        if (playbackAttached && !webMode) {
            updatePlayIcon(true);
            updatePlaybackPosition(position, duration);
            CarViewMediaCallback callback = mediaCallback;
            if (callback != null) {
                callback.onPositionUpdated(this, title, url, position, duration);
            }
        }
    }

    /**
     * resumePending stays true unless the page is fully loaded (progress 100) and the WebView
     * still shows currentUrl. In that case playback resumes here and the flag is cleared.
     */
    @Override
    public void onPageFinished() {
        if (playbackAttached && !playbackBlocked && !webMode) {
            resetLoadCounters();
            resumePending = true;
            if (YoutubeUrls.findVideoId(currentUrl) != null && webView != null) {
                ProgressBar bar = progressBar;
                if (bar != null && bar.getProgress() >= 100
                        && YoutubeUrls.isSameUrl(webView.getUrl(), currentUrl)) {
                    resumePending = false;
                    PlayerControls.resumePlayback(webView);
                }
            }
        }
    }

    /**
     * Does nothing when no custom view is shown, so repeated calls are harmless. customView is
     * nulled before onCustomViewHidden runs, so a re-entrant call returns early.
     */
    @Override
    public void onHideCustomView() {
        if (customView != null) {
            // Marks fullscreen as exited only when the watch page was not left and the activity is
            // in the background or fullscreen should not be kept.
            if (!leftWatchPage && (!inForeground || !shouldKeepFullscreen())) {
                exitedFullscreen = true;
            }
            mainHandler.removeCallbacks(controlsRunnable);
            controlsTouched = false;
            seeking = false;
            customViewGeneration++;
            hideControls();
            View touchLayer = this.customViewTouchLayer;
            if (touchLayer != null) {
                touchLayer.setOnTouchListener(null);
                fullscreenContainer.removeView(this.customViewTouchLayer);
                this.customViewTouchLayer = null;
            }
            // Only a non-player FrameLayout is emptied; a player custom view keeps its children.
            if (!customViewIsPlayer) {
                View view = customView;
                if (view instanceof FrameLayout) {
                    ((FrameLayout) view).removeAllViews();
                }
            }
            fullscreenContainer.removeView(customView);
            fullscreenContainer.setVisibility(View.GONE);
            customView = null;
            customViewIsPlayer = false;
            updateControlVisibility();
            // The callback field is cleared before invoking, so it is called at most once per
            // shown view.
            WebChromeClient.CustomViewCallback callback = this.customViewCallback;
            this.customViewCallback = null;
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            if (webMode) {
                restoreWebLayout();
            }
        }
    }

    /**
     * The task is posted to the WebView so it runs after the current key event. Returning false
     * lets the host handle the key.
     */
    @Override
    public boolean onSearchKeyPressed() {
        if (!destroyed && webView != null && playbackAttached && CarViewPrefs.isVoiceControlEnabled(this)) {
            webView.post(new ActivityTask(this, 1));
            return true;
        }
        return false;
    }

    /**
     * Granting playback only sets the flag. Revoking it also drops any pending video and resume
     * state, stops playback and resets the UI to zero.
     */
    @Override
    public void onPlaybackAllowedChanged(boolean allowed) {
        this.playbackAttached = allowed;
        if (allowed) {
            return;
        }
        playRequested = false;
        pendingVideoUrl = null;
        pendingVideoPosition = 0L;
        resetPlaybackState();
        resetLoadCounters();
        WebView view = webView;
        if (view != null) {
            PlayerControls.stopPlayback(view);
        }
        updatePlayIcon(false);
        updatePlaybackPosition(0L, 0L);
    }

    @Override
    public boolean onMicrophoneRequested() {
        if (CarViewPrefs.isVoiceControlEnabled(this) && voiceController != null) {
            webView.post(new ActivityTask(this, 0));
            return true;
        }
        return false;
    }

    @Override
    public boolean isInForeground() {
        return inForeground;
    }

    @Override
    public void onCommand(String command) {
        if (!webMode) {
            retryLoad();
            PlayerControls.runPlaybackCommand(webView, true, true, command, 650L, 10, false);
            if (!webMode) {
                scheduleSeekRetries();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {}

    /**
     * A null url keeps the current URL; in web mode nothing is loaded here.
     */
    @Override
    public void onSearchSubmitted(String url) {
        if (!webMode) {
            closeSearchBox(true);
        }
        if (url != null) {
            currentUrl = url;
        }
        if (!webMode) {
            loadCurrentUrl();
        }
    }

    @Override
    public boolean supportsPlayback() {
        return true;
    }

    /**
     * Leaves web mode first with autoAdvance off. The player parameters depend on whether a player
     * custom view is showing.
     */
    @Override
    public void next() {
        boolean playerView = false;
        if (webMode) {
            this.autoAdvance = false;
            exitWebMode();
        }
        if (customView != null && customViewIsPlayer) {
            playerView = true;
        }
        if (!webMode) {
            retryLoad();
        }
        WebView view = webView;
        if (playerView) {
            PlayerControls.runPlaybackCommand(view, true, false, null, 0L, 15, true);
        } else {
            PlayerControls.runPlaybackCommand(view, true, false, null, 600L, 10, false);
        }
        if (!webMode) {
            scheduleSeekRetries();
        }
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    public Class<?> getCarServiceClass() {
        return CarViewCarService.class;
    }

    /**
     * Each press closes only the topmost layer, in this order: QR overlay, menu, panel, home
     * launcher, web dialog, search box, voice search, dialog, visible overlay, fullscreen, WebView
     * history, web mode. Only when none of these applies does the system handle the press.
     */
    @Override
    public void onBackPressed() {
        // qrLayout is re-read before each check because a dismiss call may replace or clear it.
        QrSplitLayout layout = this.qrLayout;
        if (layout != null && layout.dismissOverlay(true)) {
            return;
        }
        layout = this.qrLayout;
        if (layout != null && layout.dismissMenu()) {
            return;
        }
        layout = this.qrLayout;
        if (layout != null && layout.dismissPanel()) {
            return;
        }
        if (homeLauncher != null) {
            closeHomeLauncher();
            return;
        }
        if (webDialog != null) {
            closeWebDialog();
            return;
        }
        if (searchInputWatcher != null) {
            closeSearchBox(true);
            return;
        }
        if (voiceSearchActive) {
            exitVoiceSearch();
            return;
        }
        if (dialogView != null) {
            closeDialog();
            return;
        }
        View overlay = activeOverlay;
        if (overlay != null && overlay.getVisibility() == View.VISIBLE) {
            hideSearchView();
            return;
        }
        if (customView != null) {
            exitFullscreen();
            return;
        }
        if (getActiveWebView() != null && getActiveWebView().canGoBack()) {
            getActiveWebView().goBack();
            return;
        }
        if (webMode) {
            exitWebMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate to apply to the views created there.
        setTheme(com.nghien.carviewapp.duodirect.auto.R.style.Theme_CarView);
        super.onCreate(savedInstanceState);
        AppIntegrityChecker.checkAppName(this);
        Handler handler = MainThread.HANDLER;
        restoreState(savedInstanceState);
    }
}
