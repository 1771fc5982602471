package com.garlalio.internal;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.google.android.apps.auto.sdk.CarActivity;
import com.google.android.apps.auto.sdk.SearchController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

public class CarBrowserActivity extends CarActivity implements
                                                      CarSettingsCallbacks,
                                                      PreferenceOwner,
                                                      LifecycleHook,
                                                      StatsListener,
                                                      SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_LAST_URL = "last_url";
    private static final String LAST_PROJECTED_POSITION_KEY = "last_projected_playable_position";
    private static final long HIDE_DELAY_MS = 15_000L;
    private static final long OVERLAY_HIDE_DELAY_MS = 4_000L;
    private static final long SEEK_RETRY_DELAY_MS = 2_000L;
    private static final int CONTROL_SIZE_DP = 44;
    private static final int MAX_SPAN = 24;
    private static MicSession cachedSession;
    private static final String[] MEDIA_KEY_ACTIONS = {
            "previous",
            "next",
            "voice_search",
            "rewind",
            "fast_forward",
            "none"
    };
    private static final int[] VIDEO_FIT_LABELS = {
            R.string.video_fit_contain,
            R.string.video_fit_cover,
            R.string.video_fit_fill
    };
    /**
     * The reference is weak, so holding it statically does not keep a destroyed activity alive.
     */
    private static WeakReference<CarBrowserActivity> activityRef = new WeakReference<>(null);

    private boolean fullscreenSuppressed;
    private LinearLayout errorLayout;
    private boolean searchFromPage;
    private boolean webMode;
    private boolean desktopMode;
    private LinearLayout messageBar;
    private boolean adPlaybackActive;
    private TextView messageText;
    private boolean searchActive;
    private DataHelper mediaSession;
    private boolean consumingTouch;
    private int videoFitMode;
    private float touchStartX;
    private float touchStartY;
    private boolean seekPending;
    private TextView titleText;
    private Button qualityButton;
    private LayoutOwner bubbleController;
    private VoiceController youtubePlayer;
    private FrameLayout overlayContainer;
    private View activeOverlay;
    private boolean pageReady;
    private View customView;
    private boolean destroyed;
    private String currentUrl;
    private TapDetector tapDetector;
    private SearchController searchController;
    private InputListener inputListener;
    private SearchEditText searchEditText;
    private PromptView promptView;
    private FrameLayout rootLayout;
    private WebView webView;
    private WebView secondaryWebView;
    private boolean restorePending;
    private AdController adController;
    private String restoreUrl;
    private CustomPlayerView activeFallbackView;
    private long pendingPosition;
    private HomeLauncherView customPlayerDelegate;
    private boolean sessionRestored;
    private QrSplitLayout playbackController;
    private long currentPlayableId;
    private boolean seekDone;
    private boolean seekPendingFlag;
    private String pendingUrl;
    private long pendingSeekMs;
    private boolean isPlaying;
    private UrlResolver historyTracker;
    /**
     * volatile because this flag may be written off the main thread and read on it.
     */
    private volatile boolean playbackAttached;
    private AdSession adSession;
    private boolean controlsVisible;
    private boolean autoPaused;
    private boolean swipeSeekEnabled;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable hideControlsTask = new SwitchRunnable(this, 27);
    private final Runnable hideMessageTask = new SwitchRunnable(this, 28);

    /**
     * Builds a modal single-choice list on top of the overlay container. Nothing is shown unless
     * that container exists and is visible. Any earlier overlay is removed first, so only one menu
     * is open at a time.
     */
    private void showChoiceMenu(CharSequence sequence, CharSequence[] titles, int selectedIndex, IntConsumer consumer) {
        View parent = overlayContainer;
        if (parent != null && parent.getVisibility() == View.VISIBLE) {
            removeOverlayView();
            FrameLayout root = new FrameLayout(this);
            root.setBackgroundColor(0xC9000000);
            // The dimmed backdrop is clickable so touches do not reach the views underneath. Its
            // click handler closes the menu.
            root.setClickable(true);
            root.setFocusable(true);
            root.setOnClickListener(new ActionClickListener2(this, 3));
            LinearLayout panel = createGroupLayout();
            // The panel itself is clickable so that taps inside it do not bubble to the backdrop
            // and close the menu.
            panel.setClickable(true);
            panel.setElevation((float) dp(48));
            panel.setPadding(dp(18), dp(16), dp(18), dp(16));
            TextView titleLabel = createLabel(R.string.settings_title, 20.0F);
            titleLabel.setText(sequence);
            panel.addView(titleLabel, createFullWidthParams());
            int current = selectedIndex;
            // An out-of-range selection falls back to the first option. For example, -1 or
            // titles.length marks index 0. An empty titles array shows only the cancel button.
            if (current < 0 || current >= titles.length) {
                current = 0;
            }
            for (int i = 0; i < titles.length; i++) {
                Button option = createButton();
                option.setText(i == current ? "\u2713  " + titles[i] : titles[i]);
                // The loop index is copied into an effectively final local so each lambda keeps
                // its own option index.
                int index = i;
                option.setOnClickListener(v -> acceptIntAndHide(consumer, index, v));
                LinearLayout.LayoutParams params = createFullWidthParams();
                params.topMargin = dp(6);
                panel.addView(option, params);
            }
            Button cancel = createButton();
            cancel.setText(AndroidUtil.getLocalizedString(this, android.R.string.cancel));
            cancel.setOnClickListener(new ButtonClickListener2(this, 0));
            LinearLayout.LayoutParams cancelParams = createFullWidthParams();
            cancelParams.topMargin = dp(12);
            panel.addView(cancel, cancelParams);
            ScrollView scroll = new ScrollView(this);
            scroll.setFillViewport(false);
            scroll.addView(panel, new FrameLayout.LayoutParams(View.LayoutParams.MATCH_PARENT, View.LayoutParams.WRAP_CONTENT));
            FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams(View.LayoutParams.MATCH_PARENT, View.LayoutParams.MATCH_PARENT);
            centerParams.leftMargin = dp(36);
            centerParams.rightMargin = dp(36);
            centerParams.topMargin = dp(20);
            centerParams.bottomMargin = dp(20);
            root.addView(scroll, centerParams);
            overlayContainer.addView(root, new FrameLayout.LayoutParams(View.LayoutParams.MATCH_PARENT, View.LayoutParams.MATCH_PARENT));
            // The overlay is recorded so the next removeOverlayView call can take it down.
            activeOverlay = root;
            root.bringToFront();
        }
    }

    public static void forwardOverlayClose(CarBrowserActivity browser, View view) {
        browser.onOverlayCloseClicked(view);
    }

    public static void forwardShowVideoFitMenu(CarBrowserActivity browser, Button target, View anchor) {
        browser.showVideoFitMenu(target, anchor);
    }

    public static void forwardStartYoutubePlayer(CarBrowserActivity browser) {
        browser.startYoutubePlayer();
    }

    /**
     * Back closes the innermost thing first, and each step consumes the press: player popup,
     * player panel, custom player delegate, fallback overlay, search, fullscreen custom view, then
     * WebView history. If nothing applies and there is no history, the press does nothing here.
     */
    private void handleBackPress() {
        QrSplitLayout controller = this.playbackController;
        if (controller != null && controller.dismissPopup()) {
            return;
        }
        QrSplitLayout backgroundController = this.playbackController;
        if (backgroundController != null && backgroundController.closePanel()) {
            return;
        }
        if (customPlayerDelegate != null) {
            removePlayerView();
            return;
        }
        if (activeFallbackView != null) {
            removeActiveOverlay();
            return;
        }
        if (searchActive) {
            exitVoiceSearch();
            return;
        }
        if (customView != null) {
            resumePlaybackUi();
            return;
        }
        WebView webView2 = getActiveWebView();
        if (webView2 != null && webView2.canGoBack()) {
            webView2.goBack();
        }
    }

    /**
     * A retry runs only for a live activity showing the player page. It is skipped in web mode and
     * while a fullscreen custom view is up.
     */
    private void retryLoadIfNeeded() {
        if (!destroyed && webView != null && !webMode && customView == null) {
            retryLoad();
            updateFullscreenRecovery();
            scheduleSeekRetries();
        }
    }

    /**
     * The content view is set again before the WebView resumes. A destroyed activity is left
     * untouched.
     */
    private void resumeContent() {
        if (destroyed) {
            return;
        }
        setContentView(playbackController);
        WebView current = webView;
        if (current != null) {
            current.onResume();
        }
        initHandlerRef();
    }

    /**
     * The prompt is added at the bottom of the root layout. A null text starts it empty. Nothing
     * happens before rootLayout exists.
     */
    private void showPrompt(String text, boolean searchMode, PromptListener listener) {
        if (rootLayout == null) {
            return;
        }
        removeWebViewContainer();
        PromptView prompt = new PromptView(this, listener);
        promptView = prompt;
        prompt.text = text == null ? "" : text;
        prompt.searchMode = searchMode;
        prompt.editable = true;
        prompt.listening = false;
        prompt.applyState();
        prompt.show();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
        );
        rootLayout.addView(promptView, params);
        promptView.bringToFront();
    }

    public static void forwardEnsureControlsVisible(CarBrowserActivity browser) {
        browser.ensureControlsVisible();
    }

    public static void forwardPlayClick(CarBrowserActivity browser, View view) {
        browser.onPlayClick(view);
    }

    public static void forwardShowPlayerLoaded(CarBrowserActivity browser) {
        browser.showPlayerLoaded();
    }

    private void pauseWebMedia() {
        WebViewScripts.pauseMedia(webView);
    }

    /**
     * Playback and the WebView are paused before the status dialog is shown, so nothing plays
     * behind it.
     */
    private void handleStatusResult(StatusResult status) {
        if (destroyed) {
            return;
        }
        pause();
        WebView current = webView;
        if (current != null) {
            current.onPause();
        }
        DeviceIds.show(this, new DismissListener(this, 1), status.message, new SwitchRunnable(this, 20));
    }

    /**
     * A new message replaces the current one and restarts the 15 s hide timer. During ad playback
     * no timer is posted, so the banner stays until it is hidden some other way.
     */
    private void showMessageBanner(String text) {
        if (messageBar == null) {
            return;
        }
        mainHandler.removeCallbacks(hideMessageTask);
        messageText.setText(text);
        messageBar.setVisibility(View.VISIBLE);
        messageBar.bringToFront();
        if (!adPlaybackActive) {
            mainHandler.postDelayed(hideMessageTask, HIDE_DELAY_MS);
        }
    }

    public static void forwardBottomClick(CarBrowserActivity browser, View view) {
        browser.onBottomClick(view);
    }

    public static void forwardRemoveOverlay(CarBrowserActivity browser) {
        browser.removeOverlay();
    }

    public static void forwardShowMessage(CarBrowserActivity browser, String message) {
        browser.showMessageBanner(message);
    }

    /**
     * Handles touches on the fullscreen player. A short tap goes to the tap detector. Otherwise a
     * horizontal swipe scrubs the video, and a plain touch toggles the controls. While a custom
     * view is showing, every event is consumed.
     */
    private boolean onPlayerTouch(View target, MotionEvent event) {
        if (customView == null) {
            return false;
        }
        TapDetector detector = this.tapDetector;
        int actionMasked = event.getActionMasked();
        boolean tapHandled;
        // Only single-pointer taps that stay within the touch slop and end before a long press count.
        if (actionMasked != MotionEvent.ACTION_CANCEL && event.getPointerCount() == 1) {
            if (actionMasked == MotionEvent.ACTION_DOWN) {
                detector.downX = event.getX();
                detector.downY = event.getY();
                detector.tracking = true;
                tapHandled = false;
            } else if (detector.tracking) {
                float dx = event.getX() - detector.downX;
                float dy = event.getY() - detector.downY;
                int slop = detector.touchSlop;
                // Squared distances are compared so no square root is needed. A move past the
                // slop, or a hold past the long-press timeout, cancels the tap.
                if (!(dy * dy + dx * dx > slop * slop)
                        && event.getEventTime() - event.getDownTime() <= ViewConfiguration.getLongPressTimeout()) {
                    if (actionMasked == MotionEvent.ACTION_UP) {
                        detector.tracking = false;
                        tapHandled = detector.onTap(event.getEventTime(), event.getX(), event.getY());
                    } else {
                        tapHandled = false;
                    }
                } else {
                    detector.reset();
                    tapHandled = false;
                }
            } else {
                tapHandled = false;
            }
        } else {
            detector.reset();
            tapHandled = false;
        }
        // A tap recognised by the detector leaves the player UI and drops any half-started swipe
        // seek.
        if (tapHandled) {
            seekPending = false;
            resumePlaybackUi();
            return true;
        }
        // Returning true on ACTION_DOWN keeps the MOVE and UP events of this gesture coming to
        // this listener.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchStartX = event.getX();
            touchStartY = event.getY();
            seekPending = false;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - touchStartX;
            float dy = event.getY() - touchStartY;
            // A swipe counts only when it is longer than 24 dp and more horizontal than vertical.
            // Vertical drags never start a seek.
            if (swipeSeekEnabled && Math.abs(dx) > dp(24) && Math.abs(dx) > Math.abs(dy)) {
                seekPending = true;
                return true;
            }
        } else {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                // The width check avoids dividing by zero before layout. The fraction is signed: a
                // 300 px drag to the right on a 1200 px view gives 0.25, and the same drag to the
                // left gives -0.25.
                if (seekPending && target.getWidth() > 0) {
                    scrubVideo((event.getX() - touchStartX) / target.getWidth());
                    showControls();
                } else if (controlsVisible) {
                    hideOverlayViews();
                } else {
                    showControls();
                }
                seekPending = false;
                return true;
            }
            // A cancelled gesture must not leave a seek armed for the next UP.
            if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                seekPending = false;
            }
        }
        return true;
    }

    private void updateQualityLabel() {
        String quality = AppPrefs.getYoutubeVideoQuality(this);
        TextView label = qualityButton;
        if (label != null) {
            label.setText(formatQualityLabel(quality));
        }
        KeyUtils.setVideoQuality(webView, quality);
    }

    private RadioButton createRadioButton(int id, int textRes) {
        RadioButton button = new RadioButton(this);
        button.setId(id);
        button.setText(AndroidUtil.getLocalizedString(this, textRes));
        button.setTextColor(Color.WHITE);
        button.setTextSize(16.0F);
        return button;
    }

    /**
     * Switches from the player to the secondary browser WebView. Whether media was playing is
     * saved before playback state is reset, so exitWebMode can resume it.
     */
    private void enterWebMode() {
        if (webMode || webView == null) {
            return;
        }
        initWebBrowser();
        if (youtubePlayer != null) {
            youtubePlayer.dismiss();
        }
        autoPaused = isPlaying;
        resetLoadCounters();
        resetPlaybackState();
        restorePending = false;
        searchFromPage = false;
        closeSearchBox(true);
        if (customView != null) {
            resumePlaybackUi();
        }
        WebViewScripts.suspendMedia(webView);
        updatePlayIcon(false);
        webMode = true;
        playbackController.setPlayerVisible(false);
        // The player WebView is made INVISIBLE rather than GONE, so it keeps its layout while
        // hidden.
        webView.setVisibility(View.INVISIBLE);
        adController.setSuspended(true);
        secondaryWebView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        // The browser reloads only when the resolver returns a URL. A null result leaves the
        // secondary WebView's current page as it is.
        String restoredUrl = historyTracker.resolve(secondaryWebView.getUrl());
        if (restoredUrl != null) {
            loadWebUrl(restoredUrl);
        }
        rebuildControlButtons();
        showControls();
        updateSearchHint();
    }

    public static void forwardOptionClick(CarBrowserActivity browser, View view) {
        browser.onOptionClick(view);
    }

    public static void forwardActionClick(CarBrowserActivity browser, View view) {
        browser.onActionClick(view);
    }

    public static void forwardEnterWebMode(CarBrowserActivity browser) {
        browser.enterWebMode();
    }

    /**
     * While text input is active, the first touch closes the search box and the rest of that
     * gesture is swallowed. This way the tap that dismisses the keyboard does not also click the
     * page.
     */
    private boolean handleInputTouch(InputListener listener, MotionEvent event) {
        if (listener == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && inputListener != null) {
            boolean inputActive = false;
            try {
                // If the input state cannot be read, the input is treated as inactive and the
                // touch goes through.
                inputActive = a().isInputActive();
            } catch (RuntimeException ignored) {
            }
            closeSearchBox(true);
            if (inputActive) {
                consumingTouch = true;
                return true;
            }
        }
        // consumingTouch stays set until the gesture ends with UP or CANCEL, so every MOVE in
        // between is also swallowed.
        if (consumingTouch) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                consumingTouch = false;
            }
            return true;
        }
        // Only a completed, unswallowed tap schedules injection. The touch itself is still left to
        // the view, since false is returned.
        if (action == MotionEvent.ACTION_UP) {
            listener.scheduleInjection();
        }
        return false;
    }

    private void applyVideoFit() {
        int fitMode = videoFitMode = AppPrefs.getYoutubeVideoFitMode(this);
        KeyUtils.setVideoFit(webView, fitMode);
    }

    private void loadUrlNoSearch(String rawUrl) {
        loadUrlWithState(rawUrl, false);
    }

    /**
     * The active overlay is removed even when not in web mode, before the guard returns.
     */
    private void exitWebMode() {
        removeActiveOverlay();
        if (!webMode || webView == null) {
            return;
        }
        if (youtubePlayer != null) {
            youtubePlayer.dismiss();
        }
        closeSearchBox(true);
        if (customView != null) {
            resumePlaybackUi();
        }
        mainHandler.removeCallbacks(hideControlsTask);
        hideOverlayViews();
        webMode = false;
        playbackController.setPlayerVisible(true);
        secondaryWebView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // Leaving web mode clears the auto-fullscreen suppression in both the field and the page,
        // so the player can go fullscreen again.
        fullscreenSuppressed = false;
        KeyUtils.setAutoFullscreenSuppressed(webView, false);
        updateFullscreenRecovery();
        errorLayout.setVisibility(View.GONE);
        rebuildControlButtons();
        updateSearchHint();
        // Media resumes only if it was playing when web mode was entered, the player is still
        // attached, and no ad is playing. autoPaused is then cleared, so the resume happens at
        // most once.
        if (autoPaused && playbackAttached && !adPlaybackActive) {
            WebViewScripts.resumeMedia(webView);
        }
        autoPaused = false;
    }

    public static void forwardLoadPageWithDelay(int i1, int i2, WebView webView2, CarBrowserActivity carBrowserActivity) {
        carBrowserActivity.loadPageWithDelay(webView2, i1, i2);
    }

    public static void forwardNextClick(CarBrowserActivity browser, View view) {
        browser.onNextClick(view);
    }

    public static void forwardBeginSearchInput(CarBrowserActivity browser, InputListener listener, String initialText, String hint) {
        browser.beginSearchInput(listener, initialText, hint);
    }

    /**
     * In web mode, the controls stay up while a finger is down. They are shown again on release
     * and are hidden 4 s after a cancelled gesture.
     */
    private void handleTouchEvent(MotionEvent event) {
        if (!webMode) {
            return;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mainHandler.removeCallbacks(hideControlsTask);
        } else if (action == MotionEvent.ACTION_UP) {
            showControls();
        } else if (action == MotionEvent.ACTION_CANCEL && controlsVisible) {
            scheduleControlsHide(OVERLAY_HIDE_DELAY_MS);
        }
    }

    private void refreshLayoutState() {
        layoutPanels();
        rebuildControlButtons();
        layoutControls();
    }

    /**
     * Any pending restore is dropped. An explicit load must not be overridden by a saved URL or
     * position.
     */
    private void loadUrlWithState(String url, boolean fromPage) {
        restorePending = false;
        restoreUrl = null;
        resetPlaybackState();
        searchFromPage = fromPage;
        loadUrlDirect(url);
    }

    /**
     * Any earlier input session is closed before the search box opens. If the car search
     * controller throws, search mode is left at once instead of half open.
     */
    private void openSearchBox() {
        if (searchController == null) {
            return;
        }
        closeSearchBox(true);
        try {
            searchController.setSearchHint(AndroidUtil.getLocalizedString(this,
                    webMode ? R.string.search_web : R.string.search));
            searchController.showSearchBox();
            searchController.startSearch("");
            searchActive = true;
            updateSearchButton();
            updateControlVisibility();
            hideOverlayButtons();
        } catch (RuntimeException e) {
            exitVoiceSearch();
        }
    }

    public static void forwardRefreshState(CarBrowserActivity browser) {
        browser.refreshState();
    }

    public static InputListener getInputListener(CarBrowserActivity browser) {
        return browser.inputListener;
    }

    public static void forwardBeginVoiceSearch(CarBrowserActivity browser) {
        browser.beginVoiceSearch();
    }

    private boolean isWindowFocused() {
        View root = rootLayout;
        return root != null && root.hasWindowFocus();
    }

    private void refreshBubbleState() {
        if (!AppPrefs.isSpeedBubbleMoveButtonEnabled(this)) {
            LayoutOwner bubble = bubbleController;
            if (bubble != null) {
                bubble.setExpanded(false);
            }
        }
        rebuildControlButtons();
    }

    /**
     * autoPaused is cleared before leaving web mode. A new URL load must not resume the media that
     * was playing before.
     */
    private void loadUrlDirect(String rawUrl) {
        if (webMode) {
            autoPaused = false;
            exitWebMode();
        }
        errorLayout.setVisibility(View.GONE);
        webView.loadUrl(Preconditions2.toUrl(rawUrl));
    }

    /**
     * The player bars are made visible before search starts. In the Thai locale the on-screen
     * prompt is used in place of the car search box.
     */
    private void onSearchRequested() {
        QrSplitLayout panel = playbackController;
        if (panel != null) {
            panel.setBarsVisible(true);
        }
        if (searchActive) {
            exitVoiceSearch();
        } else if (isThaiLocale()) {
            startSearchFromPrompt();
        } else {
            openSearchBox();
        }
    }

    public static void forwardRetryIfReady(CarBrowserActivity browser) {
        browser.retryLoadIfNeeded();
    }

    public static boolean isPageReady(CarBrowserActivity browser) {
        return browser.pageReady;
    }

    public static void forwardExitVoiceSearch(CarBrowserActivity browser) {
        browser.exitVoiceSearch();
    }

    /**
     * True for a VIEW intent that carries data, or for any intent that yields a search query.
     */
    private boolean isLaunchedWithUrl() {
        Intent intent = getIntent();
        return intent != null && (("android.intent.action.VIEW".equals(intent.getAction()) && intent.getData() != null)
                || extractSearchQuery(intent) != null);
    }

    /**
     * Nothing changes when the mode is the same or the browser WebView is missing. The flag says
     * whether a page is already loaded.
     */
    private void setDesktopMode(boolean enabled) {
        if (desktopMode == enabled || secondaryWebView == null) {
            return;
        }
        desktopMode = enabled;
        applyWebSettings(secondaryWebView.getUrl() != null);
        if (webMode) {
            rebuildControlButtons();
        }
    }

    /**
     * The resolver's last URL is refreshed from preferences before each load, with the Google home
     * page as the default. Ad state is reset before the new URL starts loading.
     */
    private void loadWebUrl(String url) {
        removeActiveOverlay();
        if (secondaryWebView == null) {
            return;
        }
        UrlResolver urlResolver = historyTracker;
        urlResolver.lastUrl = urlResolver.prefs.getString(KEY_LAST_URL, "https://www.google.com/");
        String target = cleanUrl(url);
        adController.reset();
        adSession.onUrlLoading(target);
        secondaryWebView.loadUrl(target);
    }

    /**
     * The current input is closed, but keep-state is passed only when the same listener asks
     * again. In the Thai locale the prompt view stands in for the car IME.
     */
    private void beginSearchInput(InputListener listener, String initialText, String hint) {
        if (destroyed || listener == null) {
            return;
        }
        closeSearchBox(inputListener != listener);
        if (isThaiLocale()) {
            inputListener = listener;
            showPrompt(initialText, false, new PromptListener() {
                @Override
                public void onTextChanged(String text) {
                    listener.updateText(text);
                }

                @Override
                public void onSubmit(String text) {
                    listener.submitText(text);
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, false);
                }

                @Override
                public void onVoiceRequested() {
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, true);
                    CarBrowserActivity.forwardBeginVoiceSearch(CarBrowserActivity.this);
                }

                @Override
                public void onDismissed() {
                    CarBrowserActivity.forwardCloseSearchBox(CarBrowserActivity.this, true);
                }
            });
            return;
        }
        if (searchEditText == null) {
            searchEditText = new SearchEditText(this);
        }
        inputListener = listener;
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setSingleLine(true);
        searchEditText.setHint(hint);
        searchEditText.setText(initialText == null ? "" : initialText);
        EditText editText = searchEditText;
        // The cursor is placed after the initial text so typing appends to it.
        editText.setSelection(editText.getText().length());
        searchEditText.addTextChangedListener(listener);
        searchEditText.setOnEditorActionListener(listener);
        try {
            // If the car input cannot start, the search state is rolled back so no half-open input
            // is left behind.
            a().startInput(searchEditText);
        } catch (RuntimeException e) {
            closeSearchBox(true);
        }
    }

    public static void forwardUpdateButton(CarBrowserActivity browser, Button container, int index) {
        browser.onVideoFitSelected(container, index);
    }

    public static void forwardRefreshBubble(CarBrowserActivity browser) {
        browser.refreshBubbleState();
    }

    public static FrameLayout getRootLayout(CarBrowserActivity browser) {
        return browser.rootLayout;
    }

    public static void forwardCloseSearchBox(CarBrowserActivity browser, boolean close) {
        browser.closeSearchBox(close);
    }

    /**
     * Safe to call repeatedly, because it returns when no delegate is attached.
     */
    private void removePlayerView() {
        HomeLauncherView delegate = customPlayerDelegate;
        if (delegate == null) {
            return;
        }
        rootLayout.removeView(delegate);
        customPlayerDelegate = null;
    }

    private void reloadWebPage() {
        if (!webMode || secondaryWebView == null) {
            return;
        }
        String restoredUrl = historyTracker.resolve(secondaryWebView.getUrl());
        if (restoredUrl != null) {
            loadWebUrl(restoredUrl);
        }
    }

    /**
     * Unknown or null actions map to the last entry, "none". The result is always a valid index
     * into MEDIA_KEY_ACTIONS.
     */
    private static int indexOfMediaAction(String action) {
        for (int i = 0; i < MEDIA_KEY_ACTIONS.length; i++) {
            if (MEDIA_KEY_ACTIONS[i].equals(action)) {
                return i;
            }
        }
        return MEDIA_KEY_ACTIONS.length - 1;
    }

    private void startSearchFromPrompt() {
        closeSearchBox(true);
        searchActive = true;
        updateSearchButton();
        updateControlVisibility();
        hideOverlayButtons();
        showPrompt("", true, new PromptListener() {
            @Override
            public void onTextChanged(String text) {
            }

            @Override
            public void onSubmit(String text) {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                // Search mode is exited before the query is acted on. A null query, or one made
                // only of whitespace, does nothing else.
                if (text != null) {
                    // Ignore queries made only of whitespace.
                    for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
                        if (!Character.isWhitespace(text.codePointAt(i))) {
                            if (CarBrowserActivity.isSearchWeb(CarBrowserActivity.this)) {
                                CarBrowserActivity.openWebQuery(CarBrowserActivity.this, text);
                            } else {
                                CarBrowserActivity.this.loadUrl(text);
                            }
                            return;
                        }
                    }
                }
            }

            @Override
            public void onVoiceRequested() {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
                CarBrowserActivity.forwardBeginVoiceSearch(CarBrowserActivity.this);
            }

            @Override
            public void onDismissed() {
                CarBrowserActivity.forwardExitVoiceSearch(CarBrowserActivity.this);
            }
        });
    }

    public static boolean forwardBrowserTouch(CarBrowserActivity browser, View view, MotionEvent event) {
        return browser.onBrowserTouch(view, event);
    }

    public static void forwardSeekDone(CarBrowserActivity browser, int i) {
        browser.onSeekDone(i);
    }

    public static DataHelper getMediaSession(CarBrowserActivity browser) {
        return browser.mediaSession;
    }

    public static void forwardUpdateProgress(CarBrowserActivity browser, long i, long i2) {
        browser.updateProgress(i, i2);
    }

    /**
     * Removes both kinds of overlay: the player delegate first, then the fallback view.
     */
    private void removeActiveOverlay() {
        removePlayerView();
        CustomPlayerView fallback = activeFallbackView;
        if (fallback == null) {
            return;
        }
        rootLayout.removeView(fallback);
        activeFallbackView = null;
    }

    private void onVideoInfo(SyncState state) {
        handleVideoInfo(state);
    }

    private Button createActionButton(int frameCount, String shortcutLabel, String keycodeName) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.bg_surface_control_button);
        updateKeyBindingText(button, frameCount, keycodeName);
        button.setOnClickListener(new SectionToggleListener(this, button, frameCount, shortcutLabel, keycodeName, 0));
        return button;
    }

    private void beginVoiceSearch() {
        startVoiceInput(false);
    }
}
