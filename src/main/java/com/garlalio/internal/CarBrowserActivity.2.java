package com.garlalio.internal;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;
import com.nghien.carviewapp.duodirect.auto.R;
import java.util.List;

/**
 * Car-screen browser activity that hosts the YouTube WebView, its side control bars and the
 * settings panel, and restores playback position for requested playables. All state is touched on
 * the main thread.
 */
public class CarBrowserActivity extends CarActivity implements ControlBarHost, WebViewHost, ProjectionListener,
        PlayerListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LAST_PROJECTED_PLAYABLE_POSITION_KEY = "last_projected_playable_position";
    private static final int MAX_SPAN = 24;
    private static final int[] VIDEO_FIT_LABELS = new int[] {
            R.string.video_fit_contain, R.string.video_fit_cover, R.string.video_fit_fill };
    private ProgressBar progressBar;
    private boolean fullscreenPending;
    private LinearLayout errorLayout;
    private boolean pendingLoad;
    private int activeRequestId;
    private LinearLayout bottomBar;
    private boolean pendingPlaybackStart;
    private LinearLayout controlsRight;
    private boolean desktopMode;
    private ImageButton backButton;
    private boolean desktopMode2;
    private LinearLayout bottomBar2;
    private boolean settingsOpen;
    private TextView titleText;
    private boolean onBackClicked;
    private SettingsPanel settingsPanel;
    private boolean restorePending;
    private Button actionButton;
    private int lastRequestId;
    private LinearLayout controlsOverlay;
    private int pauseFrameCounter;
    private LinearLayout bottomLayout;
    private String userAgent;
    private LinearLayout controlRow;
    private ImageButton nextButton;
    private long lastSavedTime;
    private com.garlalio.youtube.YoutubeController youtubeController;
    private FrameLayout overlayContainer;
    private View customView;
    private SearchController searchController;
    private WebMediaController mediaController;
    private FloatingPanelView floatingPanel;
    private SharedPreferences prefs;
    private FrameLayout rootLayout;
    private WebView webView;
    private WebView secondaryWebView;
    private boolean pendingPlayableLoad;
    private BrowserWebClient webClient;
    private String pendingUrl2;
    private long pendingPosition;
    private boolean tokenActive;
    private com.garlalio.youtube.YoutubePlayer youtubePlayer;
    private long currentPlayableId;
    private boolean seekPendingFlag;
    private int loadToken;
    private String currentUrl;
    private long pendingSeekMs;
    private boolean isPlaying;
    private volatile boolean playbackAttached;
    private BrowserChromeClient chromeClient;
    private boolean controlsVisible;
    private boolean autoPaused;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String homeUrl = "https://m.youtube.com/";

    private void updateSearchButton() {
        if (nextButton == null) {
            return;
        }
        // Search label depends on desktopMode, which is used here as the web-search flag.
        nextButton.setImageResource(onBackClicked ? R.drawable.ic_back : R.drawable.ic_search);
        boolean searchDomainAvailable = desktopMode;
        nextButton.setContentDescription(ResourceText.getLocalizedString(this, onBackClicked
                ? R.string.back : searchDomainAvailable ? R.string.search_web : R.string.search));
    }

    /**
     * Static bridges used by listener and task classes to reach private members of an activity
     * instance.
     */
    public static boolean invokeOnWebViewTouch(CarBrowserActivity activity, View view, MotionEvent event) {
        return activity.onWebViewTouch(view, event);
    }

    public static void invokeToggleGroupVisibility(LinearLayout panel, List groups, List buttons, TextView clicked,
            Runnable onExpand, View clickedGroup) {
        toggleGroupVisibility(panel, groups, buttons, clicked, onExpand, clickedGroup);
    }

    public static long getLastSavedTime(CarBrowserActivity activity) {
        return activity.lastSavedTime;
    }

    /**
     * The panel starts hidden. The button and panel are added to their lists together, keeping the
     * lists index-aligned for toggleGroupVisibility.
     */
    private void addSettingGroup(LinearLayout container, int summaryRes, LinearLayout panel,
            final List<TextView> buttons, final List<View> groups, final Runnable onExpand) {
        final TextView button = createSectionLabel(summaryRes);
        button.setBackgroundResource(R.drawable.bg_settings_group);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setMinHeight(dp(56));
        button.setPadding(dp(16), dp(8), dp(12), dp(8));
        button.setFocusable(true);
        panel.setVisibility(View.GONE);
        buttons.add(button);
        groups.add(panel);
        button.setOnClickListener(new MultiActionClickListener(
                panel, groups, buttons, button, onExpand, 0));
        container.addView(button, createPaddedParams());
        container.addView(panel, createRowParams());
    }

    /**
     * Accordion behaviour. Whether to expand is read before everything is collapsed, so clicking
     * an open group closes it and opens nothing. groups and buttons are index-aligned and must be
     * the same length.
     */
    private static void toggleGroupVisibility(LinearLayout panel, List groups,
            List buttons, TextView clicked, Runnable onExpand, View clickedGroup) {
        boolean expanded = panel.getVisibility() != View.VISIBLE;
        for (int i = 0; i < groups.size(); i++) {
            ((View) groups.get(i)).setVisibility(View.GONE);
            ((TextView) buttons.get(i))
                    .setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right, 0);
        }
        if (expanded) {
            panel.setVisibility(View.VISIBLE);
            clicked.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more, 0);
            if (onExpand != null) {
                onExpand.run();
            }
        }
    }

    private void onSettingsClicked(final View view) {
        showSettingsMenu();
    }

    /**
     * Does nothing before the root has been measured (width 0). The centre overlay is kept between
     * the left bar and the right-side reserve.
     */
    private void layoutControls() {
        if (rootLayout == null || rootLayout.getWidth() <= 0 || controlsOverlay == null) {
            return;
        }
        String position = CarViewPrefs.getControlMenuPosition(this);
        boolean rightSide = "right".equals(position);
        boolean bottomSide = "bottom".equals(position);
        // In bottom mode the main bar lies horizontally along the bottom and takes no horizontal
        // space, so nothing is subtracted on the left.
        View left = rightSide ? controlsRight : bottomSide ? null : bottomBar;
        View right = rightSide ? bottomBar : controlsRight;
        int safeLeft = dp(12);
        if (left != null && left.getVisibility() == View.VISIBLE && left.getWidth() > 0) {
            safeLeft = left.getRight() + dp(12);
        }
        // The reserve is at least 86 dp or 12% of the width. At width 1920 px and density 2 that
        // is max(172, 230) = 230 px. A visible right bar starting at x=1800 needs 1920-1800+24 =
        // 144, so 230 is kept.
        int rightReserve = Math.max(dp(86), Math.round(rootLayout.getWidth() * 0.12f));
        if (right != null && right.getVisibility() == View.VISIBLE && right.getWidth() > 0) {
            rightReserve = Math.max(rightReserve, rootLayout.getWidth() - right.getLeft() + dp(12));
        }
        FrameLayout.LayoutParams center = (FrameLayout.LayoutParams) controlsOverlay.getLayoutParams();
        center.leftMargin = safeLeft;
        center.rightMargin = rightReserve;
        controlsOverlay.setLayoutParams(center);
        if (bottomLayout != null) {
            FrameLayout.LayoutParams fullBottom = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            // bottomBar must be non-null here. layoutPanels sets its height to WRAP_CONTENT, a
            // negative constant, so the 56 dp floor below is what usually applies.
            int buttonH = bottomBar.getLayoutParams().height;
            if (bottomSide) {
                int availableW = Math.max(0, rootLayout.getWidth() - dp(20));
                fullBottom.width = availableW;
                fullBottom.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                fullBottom.leftMargin = 0;
                fullBottom.rightMargin = 0;
                int keepOut = Math.max(dp(56), buttonH + dp(12));
                fullBottom.bottomMargin = keepOut;
            } else {
                fullBottom.width = ViewGroup.LayoutParams.MATCH_PARENT;
                fullBottom.gravity = Gravity.BOTTOM;
                fullBottom.leftMargin = safeLeft;
                int rightLimit = dp(12);
                if (right != null && right.getVisibility() == View.VISIBLE && right.getWidth() > 0) {
                    rightLimit = Math.max(dp(12), rootLayout.getWidth() - right.getLeft() + dp(12));
                }
                fullBottom.rightMargin = rightLimit;
                fullBottom.bottomMargin = dp(6);
            }
            bottomLayout.setLayoutParams(fullBottom);
        }
        if (controlRow != null) {
            FrameLayout.LayoutParams row = (FrameLayout.LayoutParams) controlRow.getLayoutParams();
            row.rightMargin = rightReserve;
            controlRow.setLayoutParams(row);
        }
    }

    private void updateKeyBindingText(Button button, int labelRes, String actionName) {
        button.setText(ResourceText.getLocalizedFormat(this, R.string.media_key_binding_value,
                ResourceText.getLocalizedString(this, labelRes),
                ResourceText.getLocalizedString(this, actionLabelIds[findActionIndex(actionName)])));
    }

    public static void invokeDismissSearch(CarBrowserActivity activity) {
        activity.dismissSearch();
    }

    public static void invokeConfigureWebView(CarBrowserActivity activity, WebView view) {
        activity.configureWebView(view);
    }

    public static boolean isPlaying(CarBrowserActivity activity) {
        return activity.isPlaying;
    }

    private void addControlButton(String controlKey, int iconRes, int labelRes, View.OnClickListener listener) {
        if (CarViewPrefs.isControlEnabled(this, controlKey)) {
            bottomBar.addView(createControlButton(iconRes, labelRes, listener));
        }
    }

    private void onSeekClicked(final View view) {
        showSeekDialog();
    }

    private void onRefreshClicked(final View view) {
        refreshPage();
    }

    private void retryLoad() {
        if (!CarViewPrefs.isYoutubeAutoFullscreenCar(this)) {
            return;
        }
        fullscreenPending = false;
        lastRequestId++;
        CarViewHelpers2.setAutoFullscreenSuppressed(webView, false);
    }

    private void updatePlayIcon(boolean playing) {
        isPlaying = playing;
        int icon = playing ? R.drawable.ic_pause : R.drawable.ic_play;
        int description = playing ? R.string.pause : R.string.play;
        if (backButton != null) {
            backButton.setImageResource(icon);
            backButton.setContentDescription(ResourceText.getLocalizedString(this, description));
        }
    }

    public static void invokeHandleSearchQuery(CarBrowserActivity activity, String query) {
        activity.handleSearchQuery(query);
    }

    public static void invokeSyncPlaybackState(CarBrowserActivity activity) {
        activity.syncPlaybackState();
    }

    public static com.garlalio.youtube.YoutubePlayer getYoutubePlayer(CarBrowserActivity activity) {
        return activity.youtubePlayer;
    }

    private void addSearchButton(int layoutRes) {
        // The back button is always added while onBackClicked is set, even when the search control
        // is disabled.
        if (!onBackClicked && !CarViewPrefs.isControlEnabled(this, "left_control_search")) {
            return;
        }
        nextButton = createControlButton(onBackClicked ? R.drawable.ic_back : R.drawable.ic_search,
                onBackClicked ? R.string.back : layoutRes, new MediaSessionListener(this, 23));
        bottomBar.addView(nextButton);
    }

    /**
     * Applies a delayed restore only if nothing newer has happened since it was queued: the
     * request id, playable id and loaded video must all still match. Otherwise it does nothing, so
     * a stale task can never seek or play a different video.
     */
    private void restorePlaybackPosition(int requestId, long playableId, String url, long seekMs, boolean playing) {
        if (!desktopMode && playbackAttached && webView != null && requestId == activeRequestId
                && playableId == currentPlayableId && Preconditions.sameVideo(webView.getUrl(), url)) {
            // A seek of 0 or less means start from the beginning, so no seek is issued.
            if (seekMs > 0) {
                PlayerControls.seekTo(webView, seekMs);
            }
            if (playing) {
                PlayerControls.play(webView);
            } else {
                PlayerControls.pause(webView);
            }
            // The playable is recorded as last played only after it has actually been applied.
            if (prefs != null) {
                BookmarkStore.saveLastPlayable(prefs, playableId);
            }
        }
    }

    private void onPreviousClicked(final View view) {
        previous();
    }

    private String formatQualityLabel(String quality) {
        return "auto".equalsIgnoreCase(quality)
                ? ResourceText.getLocalizedString(this, R.string.video_quality_auto)
                : BaseKey.concat(quality, "p");
    }

    private void updateSizeText(TextView textView, int percent) {
        textView.setText(ResourceText.getLocalizedFormat(this, R.string.left_control_size_value, percent));
    }

    public static boolean checkPlayerReady(CarBrowserActivity activity) {
        return activity.isPlayerReady();
    }

    public static void invokeOnExitClicked(CarBrowserActivity activity, View view) {
        activity.onExitClicked(view);
    }

    public static Button getActionButton(CarBrowserActivity activity) {
        return activity.actionButton;
    }

    /**
     * Only the secondary view is changed. It is reloaded only if it already has a page, so an
     * empty view is not reloaded.
     */
    private void applyWebSettings(boolean reload) {
        if (secondaryWebView != null) {
            WebSettings settings = secondaryWebView.getSettings();
            settings.setUseWideViewPort(desktopMode2);
            settings.setLoadWithOverviewMode(true);
            settings.setUserAgentString(desktopMode2 ? BrowserHelper.spoofDesktopUserAgent(userAgent) : userAgent);
            if (reload && secondaryWebView.getUrl() != null) {
                secondaryWebView.reload();
            }
        }
    }

    /**
     * Counts this call as one tick already used toward the retry limit.
     */
    private void loadPageWithDelay(WebView view, int pageLoadRequestId, int remainingTicks) {
        seekVideoWhenReady(view, pageLoadRequestId, remainingTicks + 1);
    }

    private void onReloadClicked(final View view) {
        togglePlayPause();
    }

    /**
     * Only playables with a higher id than the current one are accepted, so duplicates and
     * out-of-order older requests are dropped.
     */
    private void handleVideoInfo(final ExpiringToken endTime) {
        if (!playbackAttached || endTime == null || webView == null || endTime.startTime <= currentPlayableId) {
            return;
        }
        if (desktopMode) {
            autoPaused = false;
            clearSearchState();
        }
        if (customView != null) {
            hideCustomView();
        }
        pendingPlayableLoad = true;
        pendingUrl2 = endTime.token;
        pendingPosition = endTime.endTime;
        tokenActive = endTime.active;
        currentPlayableId = endTime.startTime;
        String webUrl = webView.getUrl();
        // Same video and page fully loaded: restore now. Same video still loading: nothing starts
        // here, and the pending fields stay set for tryLoadPendingUrl. Different video: load it
        // first.
        if (Preconditions.sameVideo(webUrl, endTime.token) && progressBar.getProgress() >= 100) {
            tryLoadPendingUrl(webUrl);
        } else if (!Preconditions.sameVideo(webUrl, endTime.token)) {
            startLoad(endTime.token);
        }
    }

    private void updateSearchHint() {
        if (searchController != null) {
            boolean searchDomainAvailable = desktopMode;
            // A RuntimeException from the search controller is ignored. The previous hint then
            // stays.
            try { 
                searchController.setSearchHint(ResourceText.getLocalizedString(this, searchDomainAvailable ? R.string.search_web : R.string.search));
            } catch (RuntimeException ignored) { }
        }
    }

    public static void invokeOnWebViewCreated(CarBrowserActivity activity, WebView view) {
        activity.onWebViewCreated(view);
    }

    public static void invokeOnForwardClicked(CarBrowserActivity activity, View view) {
        activity.onForwardClicked(view);
    }

    public static com.garlalio.youtube.YoutubeController getYoutubeController(CarBrowserActivity activity) {
        return activity.youtubeController;
    }

    /**
     * The main bar and the second column always sit on opposite sides. Bottom mode lays the main
     * bar out horizontally and centred.
     */
    private void layoutPanels() {
        if (bottomBar == null || controlsRight == null) {
            return;
        }
        String position = CarViewPrefs.getControlMenuPosition(this);
        boolean rightSide = "right".equals(position);
        boolean bottomSide = "bottom".equals(position);
        bottomBar.setOrientation(bottomSide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                bottomSide ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(52),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                bottomSide ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                        : (rightSide ? Gravity.END : Gravity.START) | Gravity.CENTER_VERTICAL);
        bottomParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        bottomBar.setLayoutParams(bottomParams);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(
                dp(52), ViewGroup.LayoutParams.WRAP_CONTENT, (rightSide ? Gravity.START : Gravity.END) | Gravity.CENTER_VERTICAL);
        rightParams.setMargins(dp(10), dp(10), dp(10), dp(10));
        controlsRight.setLayoutParams(rightParams);
        if (bottomBar2 != null) {
            ViewGroup.LayoutParams overlayParams = bottomBar2.getLayoutParams();
            if (overlayParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams overlayFrameParams = (FrameLayout.LayoutParams) overlayParams;
                // The overlay is raised higher in bottom mode so it clears the horizontal bar.
                overlayFrameParams.bottomMargin = dp(bottomSide ? 116 : 54);
                bottomBar2.setLayoutParams(overlayFrameParams);
            }
        }
        // Posted rather than run inline, so it runs on a later main-loop turn after these params
        // are set.
        bottomBar.post(new SwitchRunnable(this, 29));
    }

    /**
     * Checks are dropped once the load token has moved on. `ready` is unboxed, so it must not be
     * null.
     */
    private void retryPageCheck(int requestId, WebView view, int remainingTicks, Boolean ready) {
        if (requestId != loadToken) {
            return;
        }
        // If the view was swapped, the seek was cancelled, or the page now shows another video,
        // the pending state is reset instead of retried.
        if (!playbackAttached || webView != view || !seekPendingFlag || !Preconditions.sameVideo(currentUrl, view.getUrl())) {
            resetPlaybackState();
            return;
        }
        if (!ready) {
            // give up after 20 checks spaced 250 ms apart
            int nextTicks = remainingTicks + 1;
            if (nextTicks >= 20) {
                resetPlaybackState();
                return;
            }
            view.postDelayed(new MapsAvailabilityTask(this, view, requestId, remainingTicks, 2), 250L);
        }
    }

    private void onNextClicked(final View view) {
        next();
    }

    /**
     * Ignored unless playback is attached and the id parses. Any pending playable restore is
     * cleared so the two restore paths cannot both act on the same page.
     */
    private void loadVideo(String videoId, long startTime) {
        if (playbackAttached && webView != null && Preconditions.parseVideoId(videoId) != null) {
            pendingPlayableLoad = false;
            pendingUrl2 = null;
            resetPlaybackState();
            seekPendingFlag = true;
            currentUrl = videoId;
            // Negative start times are clamped, e.g. -500 becomes 0.
            pendingSeekMs = Math.max(0, startTime);
            // The timeout task carries the load token taken now. It can therefore tell whether a
            // newer load has started within the 15 s.
            int requestId = loadToken;
            mainHandler.postDelayed(new DelayedLoadTask(this, requestId, 1), 15000L);
            pendingLoad = pendingPlaybackStart = false;
            if (desktopMode) {
                autoPaused = false;
                clearSearchState();
            }
            String webUrl = webView.getUrl();
            if (Preconditions.sameVideo(webUrl, videoId) && progressBar.getProgress() >= 100) {
                trySeekPending(webUrl);
            } else if (!Preconditions.sameVideo(webUrl, videoId)) {
                startLoad(videoId);
            }
        }
    }

    private void updateTransparencyText(TextView textView, int percent) {
        textView.setText(ResourceText.getLocalizedFormat(this,
                R.string.speed_bubble_background_transparency_value, percent));
    }

    public static void invokeOnBackButtonClicked(CarBrowserActivity activity, View view) {
        activity.onBackButtonClicked(view);
    }

    public static void invokeOnHomeClicked(CarBrowserActivity activity, View view) {
        activity.onHomeClicked(view);
    }

    public static BrowserChromeClient getChromeClient(CarBrowserActivity activity) {
        return activity.chromeClient;
    }

    /**
     * Outside desktop mode, padding also enlarges icons by 8% per step, capped at 400%. Example at
     * density 1 with padding 2 and base 100%: size 116%, icon round(24*1.16)=28, minimum 48,
     * button max(48, 32)=48, inset (48-28)/2=10.
     */
    private void updateControlSizes() {
        if (bottomBar == null || controlsRight == null) {
            return;
        }
        int padding = desktopMode ? 0 : CarViewPrefs.getLeftControlPadding(this);
        int sizePercent;
        if (desktopMode) {
            sizePercent = CarViewPrefs.getLeftControlSizePercent(this);
        } else {
            int basePercent = CarViewPrefs.getLeftControlSizePercent(this);
            sizePercent = Math.min(400, CarViewPrefs.getLeftControlPadding(this) * 8 + basePercent);
        }
        int minSize = dp(padding * 2 + 44);
        int iconSize = Math.round(dp(24) * sizePercent / 100.0f);
        int buttonSize = Math.max(minSize, dp(4) + iconSize);
        int inset = Math.max(dp(2), (buttonSize - iconSize) / 2);
        resizeControlButtons(bottomBar, buttonSize, inset);
        resizeControlButtons(controlsRight, buttonSize, inset);
        bottomBar.post(new SwitchRunnable(this, 29));
    }

    private void onPlayableRequested(ExpiringToken request) {
        handleVideoInfo(request);
    }

    private void onMenuClicked(final View view) {
        layoutPlayer();
    }

    private void removeOverlayContainer() {
        if (overlayContainer != null) {
            cleanupOverlay();
            // Visibility is read before removal because onOverlayClosed must run only if the
            // overlay was actually showing.
            boolean wasVisible = overlayContainer.getVisibility() == View.VISIBLE;
            rootLayout.removeView(overlayContainer);
            overlayContainer = null;
            if (wasVisible) {
                onOverlayClosed();
            }
        }
    }

    private void updateBubbleSizeText(TextView textView, int percent) {
        textView.setText(ResourceText.getLocalizedFormat(this, R.string.speed_bubble_size_value, percent));
    }

    public static void invokeRetryPageCheck(CarBrowserActivity activity, int requestId, WebView view,
            int remainingTicks, Boolean ready) {
        activity.retryPageCheck(requestId, view, remainingTicks, ready);
    }

    public static BrowserWebClient getWebClient(CarBrowserActivity activity) {
        return activity.webClient;
    }

    private void updateControlBarVisibility() {
        View left = bottomBar;
        if (left != null && controlsRight != null) {
            // && binds tighter than ||: the right column shows when (not desktop and no custom
            // view) or when the controls were explicitly made visible.
            boolean showRight = !desktopMode && customView == null || controlsVisible;
            boolean showLeft = showRight || onBackClicked;
            left.setVisibility(showLeft ? View.VISIBLE : View.GONE);
            // The right column is also hidden when it has no buttons.
            controlsRight.setVisibility(!showRight || controlsRight.getChildCount() <= 0 ? View.GONE : View.VISIBLE);
            if (showLeft) {
                bottomBar.bringToFront();
            }
            if (showRight) {
                controlsRight.bringToFront();
            }
            // Bars are raised first, then the overlay and floating panel, so those two always end
            // up above the bars.
            if (overlayContainer != null && overlayContainer.getVisibility() == View.VISIBLE) {
                overlayContainer.bringToFront();
            }
            if (floatingPanel != null) {
                floatingPanel.bringToFront();
            }
        }
    }

    private void onErrorRetryClicked(View view) {
        errorLayout.setVisibility(View.GONE);
        getActiveWebView().reload();
    }

    private void onReloadPageClicked(View view) {
        reloadCurrentPage();
    }

    private void reloadCurrentPage() {
        WebView view = getActiveWebView();
        if (view != null) {
            view.reload();
        }
    }

    private void updateVideoFitText(Button button, int mode) {
        // Out-of-range modes fall back to the first label instead of indexing past the array.
        int index = mode < 0 || mode >= VIDEO_FIT_LABELS.length ? 0 : mode;
        button.setText(ResourceText.getLocalizedFormat(this, R.string.setting_value,
                ResourceText.getLocalizedString(this, R.string.video_fit_mode),
                ResourceText.getLocalizedString(this, VIDEO_FIT_LABELS[index])));
    }

    public static void invokeOnSwitchChanged(CarBrowserActivity activity, String key, CompoundButton button,
            boolean checked) {
        activity.onSwitchChanged(key, button, checked);
    }

    public static void invokeOnPlayableRequested(CarBrowserActivity activity, ExpiringToken request) {
        activity.onPlayableRequested(request);
    }

    public static boolean isDesktopMode(CarBrowserActivity activity) {
        return activity.desktopMode;
    }

    /**
     * Values are copied into locals before the pending fields are cleared, so the delayed task
     * keeps this request's data even if a newer request overwrites the fields during the 400 ms
     * wait. Returns false when nothing was pending for this url.
     */
    private boolean tryLoadPendingUrl(String url) {
        if (playbackAttached && pendingPlayableLoad && Preconditions.sameVideo(pendingUrl2, url)) {
            long position = pendingPosition;
            boolean playing = tokenActive;
            long playableId = currentPlayableId;
            int requestId = activeRequestId;
            pendingPlayableLoad = false;
            pendingUrl2 = null;
            webView.postDelayed(new RestorePlaybackTask(this, requestId, playableId, url, position, playing, 0), 400L);
            return true;
        }
        return false;
    }

    private boolean isWebSearchMode() {
        return desktopMode;
    }

    private void onFocusClicked(final View view) {
        cycleVideoFitMode();
    }

    private void scheduleLoad(int requestId, long delayMs) {
        webView.postDelayed(new DelayedLoadTask(this, requestId, 0), delayMs);
    }

}
