package com.garlalio.internal;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.CarUiController;
import com.google.android.apps.auto.sdk.SearchCallback;
import com.google.android.apps.auto.sdk.SearchController;
import com.google.android.apps.auto.sdk.SearchItem;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * Android Auto screen that plays videos in a main WebView and lazily adds a second WebView for
 * general browsing. It also keeps the on-screen controls and restores the last video. Playback
 * callbacks are matched against loadToken so stale ones are dropped.
 */
public class CarBrowserActivity extends CarActivity
        implements CarSettingsCallbacks, PreferenceOwner, LifecycleHook,
        StatsListener, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String BROWSER_PREFS = "carview_browser";
    private static final String LAST_URL = "last_url";
    private static final String LAST_PROJECTED_PLAYABLE_URL = "last_projected_playable_url";
    private static final String HOME_URL = "https://m.youtube.com/";

    private ProgressBar progressBar;
    private TextView loadingLabel;
    private LinearLayout errorLayout;
    private boolean restoredLastVideo;
    private FrameLayout fullscreenContainer;
    private int restoreGeneration;
    private LinearLayout controlMenu;
    private boolean desktopMode;
    private boolean desktopMode2;
    private boolean fullscreenActive;
    private ActiveDialog activeDialog;
    private int resumeToken;
    private SeekBar seekBar;
    private String userAgent;
    private TextView currentTimeView;
    private float touchStartX;
    private TextView durationView;
    private float touchStartY;
    private LinearLayout seekLayout;
    private boolean seeking;
    private TextView titleView;
    private boolean playing;
    private Button urlButton;
    private boolean buffering;
    private ImageButton playPauseButton;
    private int playbackState;
    private ImageButton fullscreenButton;
    private long positionMs;
    private PlayerController customPlayerDelegate;
    private long durationMs;
    private com.garlalio.youtube.YoutubePlayer youtubePlayer;
    private long lastPositionUpdateMs;
    private FrameLayout overlayContainer;
    private String lastVideoId;
    private boolean controlsPinned;
    private String pendingQuery;
    private SearchController searchController;
    private SettingsPanel settingsPanel;
    private InputListener mainTouchHandler;
    private InputListener browserTouchHandler;
    private SharedPreferences prefs;
    private FrameLayout rootLayout;
    private WebView webView;
    private SharedPreferences browserPrefs;
    private WebView secondaryWebView;
    private AdController adController;
    private com.garlalio.youtube.PlayerBridge playerBridge;
    private boolean seekPendingFlag;
    private boolean seekDone;
    private int loadToken;
    private String currentUrl;
    private long pendingSeekMs;
    private UrlResolver historyTracker;
    private volatile boolean playbackAttached;
    private AdSession adSession;
    private boolean initialized;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideControlsTask = new ActivityTask(this, 27);

    private void updateResolutionButtonText(Button button, String resolution) {
        button.setText(LocalizedStrings.format(this, com.nghien.carviewapp.duodirect.auto.R.string.setting_value,
                LocalizedStrings.get(this, com.nghien.carviewapp.duodirect.auto.R.string.video_resolution),
                resolutionLabel(resolution)));
    }

    public static void relayOptionSelected(CarBrowserActivity activity, Button button, int index, String value,
            String label, View view) {
        activity.onOptionSelected(button, index, value, label, view);
    }

    public static InputListener getBrowserTouchHandler(CarBrowserActivity activity) {
        return activity.browserTouchHandler;
    }

    /**
     * Returns true while a pending seek for the same video is still owned by this activity, so the
     * caller treats this URL as handled. Only the first matching call starts the seek; later ones
     * return true without posting again.
     */
    private boolean resumePendingPlayback(String url) {
        if (playbackAttached && seekPendingFlag && KeyUtils.isSameVideo(currentUrl, url)) {
            if (seekDone) {
                return true;
            }
            seekDone = true;
            seekVideoWhenReady(webView, loadToken, 0);
            return true;
        }
        return false;
    }

    /**
     * Touches the browser gesture handler does not consume still drive the shared swipe handling.
     */
    private boolean onBrowserTouch(View v, MotionEvent event) {
        boolean handled = dispatchTouch(browserTouchHandler, event);
        if (!handled) {
            handleTouchMotion(event);
        }
        return handled;
    }

    private void onOverlayClick(View view) {
        toggleControlsVisibility();
    }

    /**
     * Bumping loadToken makes every seek callback still holding the old token a no-op. Clear the
     * seek fields together so no half-reset state is left.
     */
    private void resetPlaybackState() {
        loadToken++;
        seekPendingFlag = false;
        seekDone = false;
        currentUrl = null;
        pendingSeekMs = 0L;
    }

    private boolean isThaiLocale() {
        return "th".equals(AppPrefs.getAppLanguage(this));
    }

    public static void relayRefreshControlBar(CarBrowserActivity activity) {
        activity.refreshControlBar();
    }

    public static void relayUpdatePlaybackState(CarBrowserActivity activity) {
        activity.updatePlaybackState();
    }

    public static UrlResolver getHistoryTracker(CarBrowserActivity activity) {
        return activity.historyTracker;
    }

    /** Sizes the buttons of a control menu; the bottom menu lays them out in a row with gaps. */
    private void sizeControlButtons(LinearLayout layout, int size, int padding) {
        boolean horizontal = layout == controlMenu && "bottom".equals(AppPrefs.getControlMenuPosition(this));
        boolean visibleBefore = false;
        for (int index = 0; index < layout.getChildCount(); index++) {
            View child = layout.getChildAt(index);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            LinearLayout.LayoutParams params;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                params = (LinearLayout.LayoutParams) layoutParams;
            } else {
                params = new LinearLayout.LayoutParams(size, size);
            }
            params.width = size;
            params.height = size;
            boolean visible = child.getVisibility() != View.GONE;
            params.setMarginStart(horizontal && visible && visibleBefore ? dp(8) : 0);
            visibleBefore |= visible;
            child.setLayoutParams(params);
            child.setPadding(padding, padding, padding, padding);
        }
        // The container adds 8dp across the layout axis. For example, size 48dp gives a 56dp-wide
        // column or a 56dp-tall row.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
            params.width = horizontal ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(8) + size;
            params.height = horizontal ? size + dp(8) : ViewGroup.LayoutParams.WRAP_CONTENT;
            layout.setLayoutParams(params);
        }
    }

    private boolean onMainTouch(View v, MotionEvent event) {
        return dispatchTouch(mainTouchHandler, event);
    }

    private void onPreviousClick(View view) {
        customPlayerDelegate.previous();
    }

    /**
     * Start URL, in priority order: an explicit VIEW URI, then a search query, then the saved
     * video, then HOME_URL. The last projected playable URL is preferred over the plain last URL.
     * A saved URL without a video id is not restored.
     */
    private String resolveStartUrl(Intent intent) {
        if (intent != null
                && "android.intent.action.VIEW".equals(intent.getAction())
                && intent.getData() != null) {
            return KeyUtils.toNavigableUrl(intent.getData().toString());
        }
        String searchQuery = extractSearchQuery(intent);
        if (searchQuery != null) {
            return KeyUtils.toNavigableUrl(searchQuery);
        }

        SharedPreferences p = getSharedPreferences(BROWSER_PREFS, MODE_PRIVATE);

        if (!AppPrefs.isSaveLastVideoEnabled(this)) {
            return HOME_URL;
        }

        String restored = p.getString(
                LAST_PROJECTED_PLAYABLE_URL,
                p.getString(LAST_URL, HOME_URL));

        if (KeyUtils.extractVideoId(restored) == null) {
            return HOME_URL;
        }

        // Only set when a saved video is actually returned; clearRestoredVideo undoes it.
        restoredLastVideo = true;
        return restored;
    }

    private Button createSpeedButton() {
        Button button = createSettingButton();
        updateSpeedButtonText(button, AppPrefs.getPlaybackSpeed(this));
        button.setOnClickListener(new SettingButtonClickHandler(this, button, 0));
        return button;
    }

    public static void relayOverlayNextClick(CarBrowserActivity activity, View view) {
        activity.onOverlayNextClick(view);
    }

    public static void relayApplyControlLayout(CarBrowserActivity activity) {
        activity.applyControlLayout();
    }

    public static WebView getWebView(CarBrowserActivity activity) {
        return activity.webView;
    }

    /**
     * Retried seek-and-play for the restored video. A callback carrying an older token is ignored
     * without touching state. Any other mismatch, such as detached playback, a swapped WebView, no
     * pending seek or a different video, abandons the whole pending seek.
     */
    private void seekVideoWhenReady(WebView view, int requestToken, int attempt) {
        if (requestToken != loadToken) {
            return;
        }
        if (!playbackAttached || webView != view
                || !seekPendingFlag || !KeyUtils.isSameVideo(currentUrl, view.getUrl())) {
            resetPlaybackState();
            return;
        }

        // Read both values before posting, so the script uses the state as of this attempt.
        String expectedVideoId = KeyUtils.extractVideoId(currentUrl);
        long seekPositionMs = pendingSeekMs;
        EvalResultCallback callback = new EvalResultCallback(requestToken, attempt, view, this);
        WeakHashMap scriptCallbacks = WebViewScripts.pendingCallbacks;
        boolean hasVideoId = false;
        // An id that is null, empty or all whitespace cannot be matched against the page, so that
        // attempt fails at once.
        if (expectedVideoId != null) {
            int length = expectedVideoId.length();
            int codePoint;
            for (int offset = 0; offset < length; offset += Character.charCount(codePoint)) {
                codePoint = expectedVideoId.codePointAt(offset);
                if (!Character.isWhitespace(codePoint)) {
                    hasVideoId = true;
                    break;
                }
            }
        }
        if (!hasVideoId) {
            callback.onReceiveValue(Boolean.FALSE);
            return;
        }
        // Negative positions clamp to 0, and 0 means "play without seeking". For example, 95500 ms
        // becomes 95.5 seconds in the script.
        double seekSeconds = Math.max(0L, seekPositionMs) / 1000.0;
        // Starts playback only if the page still shows the expected video.
        String script = "(function(){try{" +
                "var expected=" + JSONObject.quote(expectedVideoId) + ";" +
                "var u=new URL(location.href);" +
                "var id=u.searchParams.get('v')||'';" +
                "if(!id){var parts=(u.pathname||'').split('/').filter(Boolean);"
                +
                "if(u.hostname==='youtu.be')id=parts[0]||'';" +
                "else if(parts.length>1&&(parts[0]==='shorts'||parts[0]==='live'||parts[0]==='embed'))id=parts[1]||'';}"
                +
                "if(id!==expected)return false;" +
                "var v=window.__carViewActiveVideo;" +
                "if(!v||!v.isConnected||v.ended)v=document.querySelector('video');" +
                "if(!v||(" + seekSeconds + ">0&&v.readyState<1))return false;" +
                "window.__carViewActiveVideo=v;" +
                "if(" + seekSeconds + ">0)v.currentTime=" + seekSeconds + ";" +
                "window.__carViewPlaybackExpected=true;" +
                "if(window.__carViewEnsureAudible)window.__carViewEnsureAudible(v);" +
                "if(v.paused){var p=v.play();" +
                "if(p&&typeof p.catch==='function')p.catch(function(){});}" +
                "return true;" +
                "}catch(e){return false;}})();";
        // If the post is rejected, the callback still runs with false, so retry or reset logic is
        // never skipped.
        if (!view.post(new ScriptRunnable(view, script, callback, 26))) {
            callback.onReceiveValue(Boolean.FALSE);
        }
    }

    private boolean isNotFullscreen() {
        return !desktopMode;
    }

    private void onNextClick(View view) {
        customPlayerDelegate.next();
    }

    private String cleanUrl(String url) {
        return Objects2.normalizeInput(url);
    }

    /**
     * Only the first 8 preset values are searched. An unknown value maps to index 0, not -1.
     */
    private static int indexOfPreset(String value) {
        int index = 0;
        while (true) {
            String[] values = PresetValues.values;
            if (index >= 8) {
                return 0;
            }
            if (values[index].equals(value)) {
                return index;
            }
            index++;
        }
    }

    public static void relayRewindClick(CarBrowserActivity activity, View view) {
        activity.onRewindClick(view);
    }

    public static void relaySyncPlayerUi(CarBrowserActivity activity) {
        activity.syncPlayerUi();
    }

    public static void setActiveDialog(CarBrowserActivity activity, ActiveDialog dialog) {
        activity.activeDialog = dialog;
    }

    /**
     * Progress restarts at 0 and any earlier error panel is hidden.
     */
    private void showLoadingState() {
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        loadingLabel.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        retryLoad();
    }

    private void onOpenBrowserClick(View view) {
        showUrlInputDialog();
    }

    private Button createResolutionButton() {
        Button button = createSettingButton();
        updateResolutionButtonText(button, AppPrefs.getVideoResolution(this));
        button.setOnClickListener(new SettingButtonClickHandler(this, button, 1));
        return button;
    }

    public static void relayForwardClick(CarBrowserActivity activity, View view) {
        activity.onForwardClick(view);
    }

    public static void relayRootLayoutChange(CarBrowserActivity activity, View view, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        activity.onRootLayoutChange(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    }

    public static void setBuffering(CarBrowserActivity activity, boolean value) {
        activity.buffering = value;
    }

    private void bindViews() {
        com.garlalio.youtube.ViewInsets.apply(
                rootLayout = (FrameLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.car_root),
                false);
        webView = (WebView) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.web_view);
        progressBar = (ProgressBar) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.progress);
        loadingLabel = (TextView) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.loading_label);
        errorLayout = (LinearLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.error_panel);
        fullscreenContainer = (FrameLayout) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.fullscreen_container);
    }

    private void onReloadClick(View view) {
        retryLoad();
    }

    private void onControllerClick(View view) {
        updateVoiceControls();
    }

    /**
     * Only one hide is ever queued. In desktop mode the default 4000 ms delay is halved to 2000
     * ms, while other delays pass through unchanged.
     */
    private void scheduleControlsHide(long delayMillis) {
        mainHandler.removeCallbacks(hideControlsTask);
        mainHandler.postDelayed(hideControlsTask,
                desktopMode && delayMillis == 4000L ? 2000L : delayMillis);
    }

    private void initHandlerRef() {
        Handler handler = DeviceIds.handler;
    }

    public static void relayBackClick(CarBrowserActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static void relayFullscreenClick(CarBrowserActivity activity, View view) {
        activity.onFullscreenClick(view);
    }

    public static void setPlaying(CarBrowserActivity activity, boolean value) {
        activity.playing = value;
    }

    /**
     * Bumping restoreGeneration lets work scheduled for an earlier restore recognise it is stale.
     */
    private void clearRestoredVideo() {
        restoredLastVideo = false;
        restoreGeneration++;
    }

    private void onMenuClick(View view) {
        toggleMenu();
    }

    private void onOverlayPreviousClick(View view) {
        customPlayerDelegate.previous();
    }

    /**
     * All four attempts share the token read now, spaced from 250 ms to 3 s after this call.
     */
    private void scheduleResumeAttempts() {
        if (!AppPrefs.isAutoResumeEnabled(this)) {
            return;
        }
        int token = resumeToken;
        scheduleResumeAttempt(token, 250L);
        scheduleResumeAttempt(token, 800L);
        scheduleResumeAttempt(token, 1600L);
        scheduleResumeAttempt(token, 3000L);
    }

    public static void relayPlayerReady(CarBrowserActivity activity) {
        activity.onPlayerReady();
    }

    public static void relayPlayerEnded(CarBrowserActivity activity) {
        activity.onPlayerEnded();
    }

    public static void setPlaybackState(CarBrowserActivity activity, int state) {
        activity.playbackState = state;
    }

    /**
     * Session restore is posted to the main WebView's queue. It runs after the current UI work,
     * not inline.
     */
    private void restoreSessionCookies() {
        SharedPreferences prefs = this.prefs;
        if (prefs != null && webView != null) {
            SessionState state = BookmarkStore.readSession(prefs);
            if (state != null) {
                webView.post(new SessionRestoreTask(this, state, 1));
            }
        }
    }

    private void onVoiceQuery(String voiceQuery, View v) {
        setVideoQuality(voiceQuery);
    }

    private void onOverlayNextClick(View view) {
        customPlayerDelegate.next();
    }

    /**
     * Accepts the media-search and plain-search actions only. A blank "query" extra falls back to
     * EXTRA_TEXT. The result is trimmed, and null means no usable query.
     */
    private static String extractSearchQuery(Intent intent) {
        if (intent != null && ("android.media.action.MEDIA_PLAY_FROM_SEARCH".equals(intent.getAction())
                || "android.intent.action.SEARCH".equals(intent.getAction()))) {
            String query = intent.getStringExtra("query");
            if (query == null || query.trim().isEmpty()) {
                query = intent.getStringExtra("android.intent.extra.TEXT");
            }
            if (query != null && !query.trim().isEmpty()) {
                return query.trim();
            }
        }
        return null;
    }

    public static void relayPersistLastUrl(CarBrowserActivity activity) {
        activity.persistLastUrl();
    }

    public static void relayExitFullscreen(CarBrowserActivity activity) {
        activity.exitFullscreen();
    }

    public static void setPositionMs(CarBrowserActivity activity, long value) {
        activity.positionMs = value;
    }

    /**
     * On any Car UI failure searchController stays null and search is treated as unavailable. This
     * happens while fetching controllers or while installing the callback.
     */
    private void setupCarUi() {
        setIgnoreConfigChanges(-1);
        SearchController controller;
        try {
            CarUiController carUiController = getCarUiController();
            carUiController.getStatusBarController().hideAppHeader();
            carUiController.getMenuController().hideMenuButton();
            controller = carUiController.getSearchController();
            searchController = controller;
        } catch (RuntimeException e) {
            searchController = null;
            return;
        }
        if (controller != null) {
            try {
                controller.setSearchHint(LocalizedStrings.get(this, com.nghien.carviewapp.duodirect.auto.R.string.search));
                searchController.setSearchCallback(new SearchCallback() {
                    @Override
                    public void onSearchItemSelected(SearchItem item) {
                        CarBrowserActivity.closeSearch(CarBrowserActivity.this);
                    }

                    @Override
                    public boolean onSearchSubmitted(String query) {
                        // Returning true even when ignored marks the submission as consumed.
                        if (!CarBrowserActivity.canHandleSearch(CarBrowserActivity.this)) {
                            return true;
                        }
                        boolean browserActive = CarBrowserActivity.isSearchWeb(CarBrowserActivity.this);
                        CarBrowserActivity activity = CarBrowserActivity.this;
                        if (browserActive) {
                            CarBrowserActivity.searchInBrowser(activity, query);
                        } else {
                            activity.openQuery(query);
                        }
                        CarBrowserActivity.closeSearch(CarBrowserActivity.this);
                        return true;
                    }

                    @Override
                    public void onSearchTextChanged(String query) {}
                });
            } catch (RuntimeException e) {
                searchController = null;
                return;
            }
            // Failing to hide the search box is ignored, since search still works without it.
            try {
                searchController.hideSearchBox();
            } catch (RuntimeException e) {}
        }
    }

    private void onResetClick(View view) {
        toggleSpeedWidget();
    }

    private void onHideClick(View view) {
        hideControls();
    }

    /**
     * The URL is loaded only if the browser WebView already exists.
     */
    private void openInBrowser(String url) {
        if (!desktopMode) {
            showUrlInputDialog();
        }
        if (secondaryWebView != null) {
            loadInBrowser(cleanUrl(url));
        }
    }

    public static void relaySettingsClick(CarBrowserActivity activity, View view) {
        activity.onSettingsClick(view);
    }

    public static void relayRestoreLastVideo(CarBrowserActivity activity) {
        activity.restoreLastVideo();
    }

    public static void setFullscreenActive(CarBrowserActivity activity, boolean value) {
        activity.fullscreenActive = value;
    }

    private void bindRetryButton() {
        ((Button) findViewById(com.nghien.carviewapp.duodirect.auto.R.id.retry_button))
                .setOnClickListener(new ActivityClickHandler(this, 27));
    }

    /**
     * A checked id matching none of the three choices falls back to "vi". The panel is refreshed
     * only when setAppLanguage reports a change.
     */
    private void onLanguageChecked(int englishId, int thaiId, int romanianId, RadioGroup group, int checkedId) {
        if (AppPrefs.setAppLanguage(this, checkedId == englishId ? "en"
                : checkedId == thaiId ? "th" : checkedId == romanianId ? "ro" : "vi")) {
            SettingsPanel settingsPanel = this.settingsPanel;
            if (settingsPanel != null) {
                settingsPanel.refresh();
            }
        }
    }

    private void onSeekDone(int requestToken) {
        if (requestToken == loadToken) {
            resetPlaybackState();
        }
    }

    /**
     * The fraction is clamped to [-1, 1] and applied relative to the full duration. For example,
     * 0.1 on a 600 s video moves 60 s forward. The result stays within [0, duration].
     */
    private void seekVideoByFraction(float fraction) {
        if (webView == null) {
            return;
        }
        Object[] args = new Object[1];
        float clamped = Math.max(-1.0F, Math.min(1.0F, fraction));
        WebView target = webView;
        // Locale.US keeps a '.' decimal separator, so the number is valid JavaScript in every
        // device locale.
        Locale locale = Locale.US;
        args[0] = clamped;
        target.evaluateJavascript(String.format(locale,
                "(function(fraction) {\n  var video = document.querySelector('video');\n  if (!video || !isFinite(video.duration) || video.duration <= 0) return;\n  video.currentTime = Math.max(0, Math.min(video.duration,\n    video.currentTime + video.duration * fraction));\n})(%f)\n",
                args), null);
    }

    public static void relayMenuClick(CarBrowserActivity activity, View view) {
        activity.onMenuClick(view);
    }

    public static void relayDesktopModeClick(CarBrowserActivity activity, View view) {
        activity.onDesktopModeClick(view);
    }

    public static WebView activeWebViewOf(CarBrowserActivity activity) {
        return activity.getActiveWebView();
    }

    /**
     * Inflates the browser WebView from its stub on first use only. Later calls return early,
     * because a ViewStub can be inflated only once.
     */
    private void initWebBrowser() {
        if (secondaryWebView != null) {
            return;
        }

        WebView browser = secondaryWebView = (WebView) ((ViewStub) findViewById(
                com.nghien.carviewapp.duodirect.auto.R.id.web_browser_stub)).inflate();

        adController = new AdController(browser);
        historyTracker = new UrlResolver(browserPrefs);
        adSession = new AdSession(secondaryWebView);

        WebView configured = secondaryWebView;
        Objects2.configureWebView(configured, 2);
        configured.getSettings().setLoadWithOverviewMode(true);

        browserTouchHandler = createWebSession(secondaryWebView);
        secondaryWebView.setOnTouchListener(new ViewTouchListener(this, 2));

        // Read before applyWebSettings runs, so it holds the WebView's own value at that point.
        userAgent = secondaryWebView.getSettings().getUserAgentString();
        desktopMode2 = browserPrefs.getBoolean("desktop_mode", false);
        applyWebSettings(false);

        secondaryWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                CarBrowserActivity.getAdController(CarBrowserActivity.this).pageFinished();
                // A finish event is acted on only if it is for the URL the view currently shows.
                // This avoids recording history or flushing cookies for pages already replaced.
                if (Objects.equals(view.getUrl(), url)) {
                    if (CarBrowserActivity.getBrowserTouchHandler(CarBrowserActivity.this) != null) {
                        CarBrowserActivity.getBrowserTouchHandler(CarBrowserActivity.this).reset();
                    }
                    CarBrowserActivity.getAdSession(CarBrowserActivity.this).pageFinished(url);
                    CarBrowserActivity.getHistoryTracker(CarBrowserActivity.this).record(url);
                    // Writes cookies to storage now rather than waiting, so a login survives if
                    // the process ends.
                    CookieManager.getInstance().flush();
                    if (CarBrowserActivity.isSearchWeb(CarBrowserActivity.this)) {
                        CarBrowserActivity.onPageLoadDone(CarBrowserActivity.this);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (CarBrowserActivity.isSearchWeb(CarBrowserActivity.this)) {
                    CarBrowserActivity.setAutoPaused(CarBrowserActivity.this, true);
                }
                CarBrowserActivity.getAdSession(CarBrowserActivity.this).pageStarted(url);
                if (CarBrowserActivity.isSearchWeb(CarBrowserActivity.this)) {
                    CarBrowserActivity.forwardShowLoading(CarBrowserActivity.this);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures show the error panel; failed subresources are ignored.
                if (CarBrowserActivity.isSearchWeb(CarBrowserActivity.this) && request.isForMainFrame()) {
                    CarBrowserActivity.notifyPageError(CarBrowserActivity.this);
                }
            }

            // When this returns true the WebView does not load the request itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return Objects2.isNotWebScheme(request);
            }
        });

        secondaryWebView.setWebChromeClient(new ChromeClient(this, new BooleanDelegate(this, 2)));
    }

    /**
     * Any id other than right or bottom is saved as "left".
     */
    private void saveMenuPosition(int rightId, int bottomId, RadioGroup group, int checkedId) {
        String position = checkedId == rightId ? "right" : (checkedId == bottomId ? "bottom" : "left");
        AppPrefs.getCarviewPreferences(this).edit()
                .putString("control_menu_position", position).apply();
    }

    private void showControls() {
        if (!controlsPinned) {
            if (desktopMode) {
                closeBrowser();
            }
            setControlsVisible(true);
        }
    }

    /**
     * Multiplying by 1000L keeps the math in long range. The result is clamped to [0, durationMs],
     * so 90 seconds becomes 90000 ms.
     */
    private void seekToSeconds(int seconds) {
        seekTo(Math.min(durationMs, Math.max(0L, seconds * 1000L)));
    }

    public static void relayHideLoading(CarBrowserActivity activity) {
        activity.hideLoading();
    }

    public static void relaySearchOpened(CarBrowserActivity activity) {
        activity.onSearchOpened();
    }

    public static void forwardShowLoading(CarBrowserActivity activity) {
        activity.showLoadingState();
    }
}
