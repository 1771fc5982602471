/*
 * Shows a video and browser screen on a secondary display, with native controls laid over two
 * WebViews. onCreate builds everything into rootLayout and makes the YouTube WebView active, and
 * setWebMode swaps in a second, lazily created WebView by flipping the shared state.carMode flag,
 * which then selects the active WebView, input bridge and control set. Playback reports arrive
 * through onTransfer and onSummary, which update the shared state object, the seek row and the
 * saved last-played preferences. A page's full-screen video enters through showCustomView and
 * leaves through exitCustomView, while the overlay bar, seek row and side controls hide themselves
 * through a task posted on state.mainHandler. Most fields are public because listener and task
 * objects built with `this` read and write them.
 */
package com.garlalio.internal;

import android.view.ViewGroup;

/**
 * Presentation draws this dialog on the Display given to the constructor. StatsListener is served
 * by the two report callbacks onTransfer and onSummary further down.
 */
public final class BrowserController extends android.app.Presentation implements com.garlalio.internal.StatsListener {
    public static final int NONE = 0;

    /**
     * Shared state read and written throughout: carMode, active, mainHandler, browserPrefs,
     * playableUrl and the playback flags all live here, so this object and the controller must
     * stay paired.
     */
    public final com.garlalio.internal.BrowserController2 state;
    /**
     * Created in onCreate and kept for the presentation's life. In car mode it stays attached but
     * INVISIBLE, and setWebMode pauses its video.
     */
    public com.garlalio.youtube.CarViewWebView youtubeView;
    /**
     * Stays null until the first setWebMode(true), which builds it together with prefs,
     * webNavigator, urlStore, urlTracker and webViewHelper.
     */
    public android.webkit.WebView webView;
    /**
     * Root of every native overlay added here. Child order sets drawing order, so views added
     * later sit on top unless bringToFront or elevation changes that.
     */
    public android.widget.FrameLayout rootLayout;
    /**
     * The names are nominal: applyControlLayout can move this column to the end edge or lay it out
     * as a horizontal row along the bottom.
     */
    public android.widget.LinearLayout leftControls;
    public android.widget.LinearLayout rightControls;
    /**
     * Null whenever rebuildControls left out the play/pause control, which covers car mode and a
     * disabled "left_control_play_pause" preference. Every use checks for null.
     */
    public android.widget.ImageButton playPauseButton;
    public android.widget.ImageButton playlistScrollButton;
    /**
     * Shown only while a page full-screen view is up outside car mode. Its side margins are
     * recomputed by layoutOverlays once the root has been measured.
     */
    public android.widget.LinearLayout fullscreenBar;
    public android.widget.ImageButton fullscreenExitButton;
    public android.widget.TextView titleText;
    public android.widget.Button qualityButton;
    public android.widget.LinearLayout seekRow;
    public android.widget.TextView elapsedText;
    /**
     * Counts whole seconds rather than milliseconds. updateProgress sets max to the duration
     * rounded up and progress to the floored position.
     */
    public android.widget.SeekBar seekBar;
    public android.widget.TextView durationText;
    public android.widget.LinearLayout qualityMenu;
    public com.garlalio.youtube.QrSplitLayout youtubeController;
    public com.garlalio.youtube.FollowingDistanceBubble playerBridge;
    public com.garlalio.youtube.HomeLauncherView embeddedPlayer;
    public com.garlalio.internal.BookmarksView fallbackView;
    public android.widget.LinearLayout voiceLayout;
    public android.widget.TextView voiceText;
    public android.widget.Button voiceCancelButton;

    /**
     * Whenever it is visible and not closed, its bubbleRoot is brought back to the front after a
     * custom view or a mode switch reorders the root's children.
     */
    public com.garlalio.internal.LayoutOwner nativeOverlay;
    public com.garlalio.internal.DashboardView dashboard;
    public android.content.SharedPreferences prefs;
    public com.garlalio.internal.PrefsChangeRouter prefsListener;
    /**
     * One input bridge per WebView. getActiveHelper picks one by carMode, unless the maps panel's
     * guidance bridge currently has input.
     */
    public com.garlalio.internal.PageInputBridge youtubeViewHelper;
    public com.garlalio.internal.PageInputBridge webViewHelper;
    /**
     * Non-null exactly while a page full-screen view is attached to rootLayout. The active WebView
     * is INVISIBLE for that time.
     */
    public android.view.View customView;
    /**
     * Must be invoked once when the custom view goes away. exitCustomView clears it before calling
     * it, so the call is never repeated.
     */
    public android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
    public java.lang.String userAgent;
    /**
     * This field and the two below are created along with webView and are null before the first
     * switch to web mode. loadWebPage dereferences them without a check.
     */
    public com.garlalio.internal.AdController webNavigator;
    public com.garlalio.internal.UrlResolver urlStore;
    public com.garlalio.internal.AdSession urlTracker;
    /** The address the YouTube view last finished loading. */
    public java.lang.String pendingUrl;
    /**
     * Kept at zero or above by updateProgress. seekTo clamps its target to this value.
     */
    public long durationMs;

    /**
     * While set, showOverlay does nothing and setWebMode returns early after resetting touch state
     * and closing overlays.
     */
    public boolean transitioning;
    /**
     * While set, hideOverlay only re-arms the auto-hide timer, and updateProgress leaves
     * positionMs and the seek bar alone.
     */
    public boolean scrubbing;
    /**
     * Set by seekTo and cleared by exitCustomView. While it is set, page progress reports do not
     * overwrite positionMs or the seek bar.
     */
    public boolean seekingByUser;
    public boolean overlayActive;
    /** Set by the car screen's teardown (LifecycleDispatcher) so it runs once. */
    public boolean released;
    /**
     * Removed and cleared by dismissExtraOverlay. showOverlay brings it to the front in car mode
     * when it exists.
     */
    public com.garlalio.internal.MessageSink extraOverlay;
    /**
     * seekTo captures the incremented value and hands it to the action it posts 700 ms later.
     * exitCustomView also increments it, so the captured number differs from the current one
     * whenever a newer seek or an exit happened in between.
     */
    public int seekGeneration;


    /**
     * Drives the tint and label of playlistScrollButton. rebuildControls forces it off when the
     * preference removes that button.
     */
    public boolean playlistScrollEnabled;

    /**
     * Incremented by dismissCustomView, setWebMode(true) and resetAutoFullscreen. scheduleRefresh
     * records the value current at scheduling time in each action it posts.
     */
    public int fullscreenEpoch;

    /**
     * A timestamp of -1 with a count of 0 is the reset state, set both in the constructor and by
     * resetTouchState.
     */
    public final com.garlalio.internal.TimestampedCount scrollState = new com.garlalio.internal.TimestampedCount();
    /**
     * Posted on state.mainHandler from outside this class. resetTouchState removes it so that no
     * queued tap survives a view swap.
     */
    public final com.garlalio.internal.PresentationTask pendingTapTask = new com.garlalio.internal.PresentationTask(this, 1);

    /**
     * Clamped to [0, durationMs] by updateProgress and seekTo.
     */
    public long positionMs;
    /**
     * A true value blocks the auto-fullscreen trigger in onTransfer. Leaving full screen or
     * entering web mode sets it, and entering a custom view, leaving web mode or
     * resetAutoFullscreen clears it.
     */
    public boolean fullscreenPending;
    /**
     * Posted only through scheduleAutoHide, which removes any earlier copy first, so at most one
     * is pending on state.mainHandler.
     */
    public final com.garlalio.internal.PresentationTask autoHideTask = new com.garlalio.internal.PresentationTask(this, 2);
    /**
     * Posted on rootLayout, not on the main handler, by scheduleFadeOut.
     */
    public final com.garlalio.internal.PresentationTask fadeTask = new com.garlalio.internal.PresentationTask(this, 3);
    /** Pinch focus of the last scale event (content coordinates, negative = none), for zoomRunnable. */
    public float zoomFocusX, zoomFocusY;
    public final ZoomRunnable zoomRunnable = new ZoomRunnable(this);

    /**
     * Reset together with resetTouchState whenever a custom view is shown or removed, so gestures
     * do not carry across the swap.
     */
    public final com.garlalio.internal.TapDetector touchHandler;

    /**
     * super binds the dialog to the given display. Views are not built here; onCreate builds them.
     */
    public BrowserController(com.garlalio.internal.BrowserController2 state, android.content.Context context, android.view.Display display) {
        super(context, display);
        this.state = state;
        // Starts in the same reset state that resetTouchState restores.
        scrollState.timestampMillis = -1L;
        this.touchHandler = new com.garlalio.internal.TapDetector(context);
    }

    /**
     * Accepts the page's full-screen view only when none is showing, rootLayout exists, the
     * YouTube view exists and the home launcher view is not open. In every other case the callback
     * at the end hands the view straight back, so the WebView does not wait for a view that never
     * appears.
     */
    public static void showCustomView(BrowserController controller, android.view.View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        final com.garlalio.internal.BrowserController2 state = controller.state;
        if (controller.customView == null && controller.rootLayout != null) {
            final com.garlalio.youtube.CarViewWebView currentYoutubeView = controller.youtubeView;
            if (currentYoutubeView != null && controller.embeddedPlayer == null) {
                // The two page scripts run only in YouTube mode. In car mode the custom view is
                // still attached, but the scripts are skipped.
                if (!state.carMode) {
                    // Unmutes the page's first video element. It uses the page's own audible
                    // helper when one is defined, and otherwise clears both muted flags and raises
                    // a volume of 0.01 or lower to 1.
                    com.garlalio.internal.PlayerControls.runScript(currentYoutubeView, "var v=document.querySelector('video');if(v){if(window.__carViewEnsureAudible){window.__carViewEnsureAudible(v);}else{v.defaultMuted=false;v.muted=false;if(v.volume<=0.01)v.volume=1;}}");
                    // Marks a full-screen transition lasting 2500 ms from now in the page. If
                    // playback was expected, it retries play() at 150, 600 and 1400 ms on a video
                    // that is paused but not ended, and ignores rejected play promises.
                    com.garlalio.internal.PlayerControls.runScript(controller.youtubeView,
                            "window.__carViewFullscreenTransitionUntil=Date.now()+2500;var expected=window.__carViewPlaybackExpected===true;if(expected){[150,600,1400].forEach(function(delay){setTimeout(function(){var v=document.querySelector('video');if(window.__carViewPlaybackExpected===true&&v&&v.paused&&!v.ended){v.play().catch(function(){});}},delay);});}");
                }
                // Pending taps and gesture counters are dropped before the swap, and
                // fullscreenPending is cleared because the page has now entered full screen.
                controller.resetTouchState();
                controller.touchHandler.reset();
                controller.fullscreenPending = false;
                controller.customView = view;
                controller.customViewCallback = callback;
                // INVISIBLE rather than GONE keeps the WebView laid out under the custom view. The
                // custom view is added last, so it draws above every earlier child.
                controller.getActiveWebView().setVisibility(android.view.View.INVISIBLE);
                controller.rootLayout.addView(view, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // With customView now set outside car mode, this first hides the side controls.
                // showOverlay then sets overlayActive and shows them again, together with the bar,
                // for the auto-hide period.
                controller.updateControlVisibility();
                controller.showOverlay();
                final com.garlalio.internal.LayoutOwner overlay = controller.nativeOverlay;
                // Adding the custom view covered the native bubble, so it is raised again when it
                // is showing.
                if (overlay != null && overlay.visible && !overlay.closed) {
                    overlay.bubbleRoot.bringToFront();
                }
                // An active voice prompt must stay above the new full-screen view.
                if (state.isRecovering) {
                    final android.view.View voice = controller.voiceLayout;
                    if (voice != null) {
                        voice.bringToFront();
                    }
                }
                return;
            }
        }
        // Reached for every rejected case, including a second custom view while one is already
        // shown.
        callback.onCustomViewHidden();
    }

    /**
     * Negative input is treated as 0, and hours appear only when non-zero. For example, 3725 s
     * gives 1 h, 2 min, 5 s, printed as "1:02:05", while 65 s prints as "1:05". Locale.US keeps
     * the digits ASCII on any device locale.
     */
    public static java.lang.String formatTime(long totalSeconds) {
        final long safe = Math.max(0L, totalSeconds);
        final long hours = safe / 3600L;
        final long minutes = (safe % 3600L) / 60L;
        final long seconds = safe % 60L;
        return hours > 0 ? java.lang.String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : java.lang.String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Builds the view tree, then configures and loads the YouTube WebView last, after its clients
     * and JavaScript interface are in place. Child order fixes the default stacking: the WebView,
     * then the side controls, voice panel, full-screen bar, seek row and quality menu.
     */
    @java.lang.Override
    public final void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window can be null, so its background and full-screen flag are applied only when one
        // exists.
        final android.view.Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.black);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        rootLayout = new android.widget.FrameLayout(getContext());
        // The dashboard receives rootLayout and two entries, each pairing an icon and a label with
        // a PresentationTask of code 5 or 6 on this controller.
        dashboard = new com.garlalio.internal.DashboardView(
                getContext(), state.context,
                "carview_launcher_dashboard",
                rootLayout,
                new com.garlalio.internal.TaggedRunnable(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_launcher_quick_apps, com.nghien.carviewapp.duodirect.auto.R.string.web_apps, new com.garlalio.internal.PresentationTask(this, 5)),
                new com.garlalio.internal.TaggedRunnable(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_web_app_youtube_maps, com.nghien.carviewapp.duodirect.auto.R.string.web_app_youtube_maps, new com.garlalio.internal.PresentationTask(this, 6)));
        // youtubeController wraps the dashboard and later becomes the content view, so rootLayout
        // appears through it rather than through setContentView.
        youtubeController = new com.garlalio.youtube.QrSplitLayout(getContext(), state.context, dashboard);
        youtubeController.restoreAction = new com.garlalio.internal.PlayerRunnable(state, 10);
        youtubeController.updatePlayer();
        // Starts hidden, and setWebMode toggles its visibility when modes change.
        youtubeController.setHidden(true);
        rootLayout.setBackgroundColor(android.graphics.Color.BLACK);

        youtubeView = new com.garlalio.youtube.CarViewWebView(getContext());
        // Both flags are set before the view is attached and loaded.
        youtubeView.reverseDirection = true;
        youtubeView.setYouTubeDpadEnabled(true);
        rootLayout.addView(youtubeView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        leftControls = new android.widget.LinearLayout(getContext());
        leftControls.setOrientation(android.widget.LinearLayout.VERTICAL);
        leftControls.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_controls);
        // These start-edge parameters are temporary, because applyControlLayout replaces them
        // according to the saved menu position.
        final int margin = dp(10);
        final android.widget.FrameLayout.LayoutParams leftParams = new android.widget.FrameLayout.LayoutParams(
                dp(52), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        leftParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(leftControls, leftParams);
        rightControls = new android.widget.LinearLayout(getContext());
        rightControls.setOrientation(android.widget.LinearLayout.VERTICAL);
        rightControls.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_controls);
        final android.widget.FrameLayout.LayoutParams rightParams = new android.widget.FrameLayout.LayoutParams(
                dp(52), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);
        rightParams.setMargins(margin, margin, margin, margin);
        rootLayout.addView(rightControls, rightParams);
        // All three calls need both control rows to exist, since each returns early otherwise.
        // layoutOverlays also returns here because fullscreenBar is still null and the root has no
        // width yet.
        applyControlLayout();
        rebuildControls();
        updateControlVisibility();

        voiceLayout = new android.widget.LinearLayout(getContext());
        voiceLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
        voiceLayout.setGravity(android.view.Gravity.CENTER);
        voiceLayout.setPadding(dp(20), dp(16), dp(20), dp(16));
        voiceLayout.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_voice_overlay);
        final android.widget.ImageView voiceIcon = new android.widget.ImageView(getContext());
        voiceIcon.setImageResource(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_voice_listening);
        voiceIcon.setColorFilter(android.graphics.Color.WHITE);
        voiceLayout.addView(voiceIcon, new android.widget.LinearLayout.LayoutParams(dp(48), dp(48)));
        voiceText = new android.widget.TextView(getContext());
        voiceText.setTextColor(android.graphics.Color.WHITE);
        voiceText.setTextSize(18);
        voiceText.setGravity(android.view.Gravity.CENTER);
        voiceText.setMaxLines(3);
        final android.widget.LinearLayout.LayoutParams voiceTextParams = new android.widget.LinearLayout.LayoutParams(dp(260), android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        voiceTextParams.topMargin = dp(8);
        voiceLayout.addView(voiceText, voiceTextParams);
        voiceCancelButton = new android.widget.Button(getContext());
        // The label comes from state.context through AndroidUtil rather than from getContext(), as
        // every other label in this class does.
        voiceCancelButton.setText(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.voice_cancel_search));
        voiceCancelButton.setAllCaps(false);
        voiceCancelButton.setTextColor(getContext().getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_background));
        voiceCancelButton.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_primary_button);
        voiceCancelButton.setOnClickListener(new com.garlalio.internal.ControlClickListener(this, 24));
        final android.widget.LinearLayout.LayoutParams cancelParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = dp(8);
        voiceLayout.addView(voiceCancelButton, cancelParams);
        final android.widget.FrameLayout.LayoutParams voiceParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
        voiceParams.bottomMargin = dp(54);
        // With the menu along the bottom, the voice panel sits 116 dp up instead of 54 dp to clear
        // the horizontal button row. applyControlLayout applies the same two values later.
        if ("bottom".equals(com.garlalio.internal.CarViewPrefs.getControlMenuPosition(state.context))) voiceParams.bottomMargin = dp(116);
        rootLayout.addView(voiceLayout, voiceParams);
        // Makes the panel match state.isRecovering immediately, before the first layout.
        updateVoiceOverlay();

        fullscreenBar = new android.widget.LinearLayout(getContext());
        fullscreenBar.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        fullscreenBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
        fullscreenBar.setPadding(dp(10), dp(6), dp(10), dp(6));
        fullscreenBar.setBackgroundColor(0xDD080D14);
        // A 24 dp elevation draws the bar above the WebView and other non-elevated siblings,
        // whatever their child order.
        fullscreenBar.setElevation(dp(24));
        fullscreenBar.setVisibility(android.view.View.GONE);
        fullscreenExitButton = new android.widget.ImageButton(getContext());
        fullscreenExitButton.setImageResource(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_back);
        fullscreenExitButton.setColorFilter(android.graphics.Color.WHITE);
        fullscreenExitButton.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_control_button);
        fullscreenExitButton.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.fullscreen_exit));
        fullscreenExitButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        fullscreenExitButton.setOnClickListener(new com.garlalio.internal.ControlClickListener(this, 21));
        fullscreenBar.addView(fullscreenExitButton, new android.widget.LinearLayout.LayoutParams(dp(48), dp(48)));
        titleText = new android.widget.TextView(getContext());
        titleText.setTextColor(android.graphics.Color.WHITE);
        titleText.setTextSize(17);
        titleText.setSingleLine(true);
        titleText.setEllipsize(android.text.TextUtils.TruncateAt.END);
        titleText.setGravity(android.view.Gravity.CENTER_VERTICAL);
        titleText.setPadding(dp(12), 0, dp(12), 0);
        // Shows the title saved by onTransfer under "last_title", or "YouTube" when none is saved.
        titleText.setText(state.browserPrefs.getString("last_title", "YouTube"));
        titleText.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.fullscreen_exit));
        titleText.setOnClickListener(new com.garlalio.internal.ControlClickListener(this, 22));
        fullscreenBar.addView(titleText, new android.widget.LinearLayout.LayoutParams(0, dp(48), 1));
        qualityButton = new android.widget.Button(getContext());
        qualityButton.setAllCaps(false);
        qualityButton.setTextColor(android.graphics.Color.WHITE);
        qualityButton.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_control_button);
        qualityButton.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.video_quality));
        // The button starts with the saved quality preference, and applyQualityLabel replaces the
        // text when the user picks another value.
        qualityButton.setText(formatQuality(com.garlalio.internal.CarViewPrefs.getYoutubeVideoQuality(state.context)));
        qualityButton.setOnClickListener(new com.garlalio.internal.ControlClickListener(this, 23));
        fullscreenBar.addView(qualityButton, new android.widget.LinearLayout.LayoutParams(dp(104), dp(48)));
        final android.widget.FrameLayout.LayoutParams barParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, dp(60), android.view.Gravity.TOP);
        // Placeholder margins; layoutOverlays recomputes the left and right ones from the side
        // columns once the root has a width.
        barParams.setMargins(dp(160), dp(8), dp(190), 0);
        rootLayout.addView(fullscreenBar, barParams);

        seekRow = new android.widget.LinearLayout(getContext());
        seekRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
        seekRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
        seekRow.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_controls);
        seekRow.setPadding(dp(8), 0, dp(8), 0);
        seekRow.setElevation(dp(24));
        elapsedText = createTimeLabel();
        seekRow.addView(elapsedText, new android.widget.LinearLayout.LayoutParams(dp(50), dp(30)));
        seekBar = new android.widget.SeekBar(getContext());
        // A max of 1 and disabled until updateProgress sees a positive duration in a custom view.
        seekBar.setMax(1);
        seekBar.setEnabled(false);
        seekBar.setSplitTrack(false);
        final android.content.res.ColorStateList accent = android.content.res.ColorStateList.valueOf(getContext().getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_primary));
        seekBar.setProgressTintList(accent);
        seekBar.setThumbTintList(accent);
        seekBar.setProgressBackgroundTintList(android.content.res.ColorStateList.valueOf(getContext().getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_text_muted)));
        seekBar.setOnSeekBarChangeListener(new com.garlalio.internal.SeekBarListener(this, 1));
        final android.widget.LinearLayout.LayoutParams seekParams = new android.widget.LinearLayout.LayoutParams(0, dp(30), 1);
        seekParams.setMargins(dp(4), 0, dp(4), 0);
        seekRow.addView(seekBar, seekParams);
        durationText = createTimeLabel();
        durationText.setGravity(android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL);
        seekRow.addView(durationText, new android.widget.LinearLayout.LayoutParams(dp(50), dp(30)));
        final android.widget.FrameLayout.LayoutParams seekRowParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, dp(34), android.view.Gravity.BOTTOM);
        seekRowParams.setMargins(dp(12), 0, dp(12), dp(6));
        rootLayout.addView(seekRow, seekRowParams);
        // Hidden until updateProgress finds overlayActive and a ready custom view.
        seekRow.setVisibility(android.view.View.GONE);

        qualityMenu = new android.widget.LinearLayout(getContext());
        qualityMenu.setOrientation(android.widget.LinearLayout.VERTICAL);
        qualityMenu.setPadding(dp(5), dp(5), dp(5), dp(5));
        qualityMenu.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_controls);
        qualityMenu.setElevation(dp(28));
        qualityMenu.setVisibility(android.view.View.GONE);
        android.widget.LinearLayout qualityRow = null;
        // Two quality options per row
        for (int qualityIndex = 0; qualityIndex < 8; qualityIndex++) {
            final java.lang.String height = com.garlalio.internal.KeyUtils.QUALITY_HEIGHTS[qualityIndex];
            if (qualityIndex % 2 == 0) {
                qualityRow = new android.widget.LinearLayout(getContext());
                qualityRow.setOrientation(android.widget.LinearLayout.HORIZONTAL);
                qualityMenu.addView(qualityRow);
            }
            final android.widget.Button option = new android.widget.Button(getContext());
            option.setAllCaps(false);
            option.setTextColor(android.graphics.Color.WHITE);
            option.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_control_button);
            option.setText(formatQuality(height));
            // The listener carries the raw height string, while the button shows the formatted
            // label.
            option.setOnClickListener(new com.garlalio.internal.DispatchClickListener(8, this, height));
            qualityRow.addView(option, new android.widget.LinearLayout.LayoutParams(dp(112), dp(44)));
        }
        final android.widget.FrameLayout.LayoutParams qualityParams = new android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP | android.view.Gravity.END);
        qualityParams.setMargins(dp(8), dp(74), dp(190), dp(8));
        rootLayout.addView(qualityMenu, qualityParams);

        // Runs PresentationTask code 0 after the first layout pass. applyControlLayout and
        // resizeControls post the same code after changing sizes.
        rootLayout.post(new com.garlalio.internal.PresentationTask(this, 0));
        // The overlay and youtubeController reference each other, and monitoring starts in line
        // with state.projectionActive.
        nativeOverlay = new com.garlalio.internal.LayoutOwner(state.context, youtubeController, false);
        youtubeController.mapsController = nativeOverlay;
        nativeOverlay.setMonitoring(state.projectionActive);
        playerBridge = com.garlalio.youtube.FollowingDistanceBubble.createAndAttach(youtubeController, false);
        setContentView(youtubeController);
        // Layout changes of the root are forwarded to LayoutChangeListener2 with code 5, and
        // PresentationTask code 7 runs once after the first layout.
        rootLayout.addOnLayoutChangeListener(new com.garlalio.internal.LayoutChangeListener2(this, 5));
        rootLayout.post(new com.garlalio.internal.PresentationTask(this, 7));

        final com.garlalio.youtube.CarViewWebView currentYoutubeView = youtubeView;
        com.garlalio.internal.BrowserHelper.configureWebView(currentYoutubeView, 1);
        com.garlalio.internal.BrowserHelper.setYoutubeCookiePref(currentYoutubeView.getContext());
        final android.webkit.WebSettings youtubeSettings = currentYoutubeView.getSettings();
        youtubeSettings.setLoadWithOverviewMode(true);
        youtubeSettings.setUseWideViewPort(true);
        youtubeView.requestFocus();
        // Exposes PlayerControls to page scripts as "CarViewPlayback". WebView applies added
        // interfaces from the next page load on, so this must come before loadYoutubeUrl below.
        youtubeView.addJavascriptInterface(new com.garlalio.internal.PlayerControls(this, youtubeView.getContext()), "CarViewPlayback");
        youtubeViewHelper = new com.garlalio.internal.PageInputBridge(youtubeView, true,
                new com.garlalio.internal.RunnableCallback(this, 1));
        youtubeView.setWebViewClient(new com.garlalio.internal.CarViewWebClient(this, 0));
        youtubeView.setWebChromeClient(new com.garlalio.internal.WebChromeClientImpl(this, 0));
        // Starts on state.playableUrl, converted by Preconditions2.toLoadableUrl inside
        // loadYoutubeUrl.
        loadYoutubeUrl(state.playableUrl);
    }

    /**
     * The initial "0:00" matches what formatTime returns for zero.
     */
    public final android.widget.TextView createTimeLabel() {
        final android.widget.TextView label = new android.widget.TextView(getContext());
        label.setTextColor(getContext().getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_text));
        label.setTextSize(12);
        label.setSingleLine(true);
        label.setGravity(android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL);
        label.setText("0:00");
        return label;
    }

    /**
     * Clears both columns and the two cached button references, then fills them with one of two
     * sets. Car mode gets a fixed browser set in the left column and returns early. YouTube mode
     * gets buttons chosen by preference keys, possibly including right-column items. Each
     * ControlClickListener code selects the action, and resizeControls runs at the end of both
     * paths.
     */
    public final void rebuildControls() {
        if (leftControls == null || rightControls == null) return;
        leftControls.removeAllViews();
        rightControls.removeAllViews();
        playPauseButton = null;
        playlistScrollButton = null;
        // The apps button is the only control shared by both sets, under its own preference key.
        if (com.garlalio.internal.CarViewPrefs.isControlEnabled(state.context, "left_control_apps")) {
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_launcher_quick_apps, com.nghien.carviewapp.duodirect.auto.R.string.web_apps,
                    new com.garlalio.internal.ControlClickListener(this, 0)));
        }
        if (state.carMode) {
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_search, com.nghien.carviewapp.duodirect.auto.R.string.search_web, new com.garlalio.internal.ControlClickListener(this, 2)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_bookmark, com.nghien.carviewapp.duodirect.auto.R.string.web_bookmarks, new com.garlalio.internal.ControlClickListener(this, 10)));
            if (com.garlalio.internal.CarViewPrefs.isVoiceControlEnabled(state.context)) {
                leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_mic, com.nghien.carviewapp.duodirect.auto.R.string.voice_search, new com.garlalio.internal.ControlClickListener(this, 12)));
            }
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_forward, com.nghien.carviewapp.duodirect.auto.R.string.forward, new com.garlalio.internal.ControlClickListener(this, 13)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_home, com.nghien.carviewapp.duodirect.auto.R.string.web_home, new com.garlalio.internal.ControlClickListener(this, 14)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_refresh, com.nghien.carviewapp.duodirect.auto.R.string.refresh, new com.garlalio.internal.ControlClickListener(this, 15)));
            // prefs is non-null here because setWebMode creates it before it first sets carMode to
            // true.
            final boolean desktop = prefs.getBoolean("desktop_mode", false);
            // The button shows the mode a tap would switch to, so desktop mode displays the phone
            // icon and label.
            leftControls.addView(createControlButton(desktop ? com.nghien.carviewapp.duodirect.auto.R.drawable.ic_phone : com.nghien.carviewapp.duodirect.auto.R.drawable.ic_desktop,
                    desktop ? com.nghien.carviewapp.duodirect.auto.R.string.mobile_mode : com.nghien.carviewapp.duodirect.auto.R.string.desktop_mode,
                    new com.garlalio.internal.DesktopToggleListener(this, desktop)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_youtube, com.nghien.carviewapp.duodirect.auto.R.string.car_youtube_title, new com.garlalio.internal.ControlClickListener(this, 16)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_settings, com.nghien.carviewapp.duodirect.auto.R.string.settings_title, new com.garlalio.internal.ControlClickListener(this, 17)));
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_back, com.nghien.carviewapp.duodirect.auto.R.string.back, new com.garlalio.internal.ControlClickListener(this, 11)));
            resizeControls();
            return;
        }
        addControlIfEnabled("left_control_voice", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_mic, com.nghien.carviewapp.duodirect.auto.R.string.voice_search, new com.garlalio.internal.ControlClickListener(this, 18));
        addControlIfEnabled("left_control_previous", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_previous, com.nghien.carviewapp.duodirect.auto.R.string.previous, new com.garlalio.internal.ControlClickListener(this, 19));
        if (com.garlalio.internal.CarViewPrefs.isControlEnabled(state.context, "left_control_play_pause")) {
            playPauseButton = createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_play, com.nghien.carviewapp.duodirect.auto.R.string.play, new com.garlalio.internal.ControlClickListener(this, 20));
            leftControls.addView(playPauseButton);
        }
        addControlIfEnabled("left_control_next", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_next, com.nghien.carviewapp.duodirect.auto.R.string.next, new com.garlalio.internal.ControlClickListener(this, 25));
        addControlIfEnabled("left_control_home", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_home, com.nghien.carviewapp.duodirect.auto.R.string.home, new com.garlalio.internal.ControlClickListener(this, 26));
        addControlIfEnabled("left_control_refresh", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_refresh, com.nghien.carviewapp.duodirect.auto.R.string.refresh, new com.garlalio.internal.ControlClickListener(this, 27));
        addControlIfEnabled("left_control_video_scale", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_aspect_ratio, com.nghien.carviewapp.duodirect.auto.R.string.video_scale, new com.garlalio.internal.ControlClickListener(this, 28));
        // speedOnBottom holds only when the speed widget preference is on and the menu sits at the
        // bottom. It moves the reload and move buttons from the right column to the left row.
        final boolean speedWidgetAa = com.garlalio.internal.CarViewPrefs.isVietmapSpeedWidgetAa(state.context);
        final boolean vietmapSpeed = "vietmap".equals(com.garlalio.internal.CarViewPrefs.getSpeedBubbleSource(state.context));
        final boolean speedOnBottom = speedWidgetAa && "bottom".equals(com.garlalio.internal.CarViewPrefs.getControlMenuPosition(state.context));
        final boolean speedMovable = com.garlalio.internal.CarViewPrefs.isSpeedBubbleMoveButtonEnabled(state.context);
        addControlIfEnabled("left_control_vietmap_widget",
                speedWidgetAa ? com.nghien.carviewapp.duodirect.auto.R.drawable.ic_speedometer_off : com.nghien.carviewapp.duodirect.auto.R.drawable.ic_speedometer,
                speedWidgetAa ? com.nghien.carviewapp.duodirect.auto.R.string.hide_speed_bubble : com.nghien.carviewapp.duodirect.auto.R.string.show_speed_bubble,
                new com.garlalio.internal.ControlClickListener(this, 29));
        // A missing preference counts as enabled.
        if (com.garlalio.internal.CarViewPrefs.getCarviewPreferences(state.context)
                .getBoolean("playlist_scroll_button_enabled", true)) {
            playlistScrollButton = createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_playlist_scroll,
                    com.nghien.carviewapp.duodirect.auto.R.string.playlist_scroll_mode_enable,
                    new com.garlalio.internal.ControlClickListener(this, 1));
            rightControls.addView(playlistScrollButton);
            updatePlaylistScrollButton();
        } else {
            // Removing the button also switches the scroll mode off, so the mode cannot stay on
            // without a way to turn it off.
            playlistScrollEnabled = false;
        }
        // Right-column reload button, using code 3. The bottom-menu variant below uses code 7.
        if (speedWidgetAa && vietmapSpeed && com.garlalio.internal.CarViewPrefs.isSpeedBubbleReloadButtonEnabled(state.context) && !speedOnBottom) {
            rightControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_speedometer_reconnect,
                    com.nghien.carviewapp.duodirect.auto.R.string.reload_speed_bubble, new com.garlalio.internal.ControlClickListener(this, 3)));
        }
        if (speedWidgetAa && speedMovable && !speedOnBottom) {
            rightControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_drag_indicator, com.nghien.carviewapp.duodirect.auto.R.string.move_speed_bubble,
                    new com.garlalio.internal.ControlClickListener(this, 4)));
        }
        if (com.garlalio.internal.CarViewPrefs.isControlEnabled(state.context, "browser_button_enabled")) {
            leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_public, com.nghien.carviewapp.duodirect.auto.R.string.search_web, new com.garlalio.internal.ControlClickListener(this, 5)));
        }
        // The settings button is added in YouTube mode regardless of any preference.
        leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_settings, com.nghien.carviewapp.duodirect.auto.R.string.settings_title, new com.garlalio.internal.ControlClickListener(this, 6)));
        if (speedOnBottom) {
            if (vietmapSpeed && com.garlalio.internal.CarViewPrefs.isSpeedBubbleReloadButtonEnabled(state.context)) {
                leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_speedometer_reconnect,
                        com.nghien.carviewapp.duodirect.auto.R.string.reload_speed_bubble, new com.garlalio.internal.ControlClickListener(this, 7)));
            }
            if (speedMovable) {
                leftControls.addView(createControlButton(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_drag_indicator,
                        com.nghien.carviewapp.duodirect.auto.R.string.move_speed_bubble, new com.garlalio.internal.ControlClickListener(this, 8)));
            }
        }
        addControlIfEnabled("left_control_back", com.nghien.carviewapp.duodirect.auto.R.drawable.ic_back, com.nghien.carviewapp.duodirect.auto.R.string.back, new com.garlalio.internal.ControlClickListener(this, 9));
        // A fresh button always starts with the play icon, so it is switched to pause when
        // playback is already marked active.
        if (playPauseButton != null && state.fullscreenActive) {
            playPauseButton.setImageResource(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_pause);
            playPauseButton.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.pause));
        }
        resizeControls();
    }

    /**
     * The 44 dp size is only a default, since resizeControls overwrites every button's size and
     * padding. The click listener goes through a DispatchClickListener of type 7 rather than
     * straight to the button.
     */
    public final android.widget.ImageButton createControlButton(int iconResId, int labelResId, android.view.View.OnClickListener listener) {
        final android.widget.ImageButton button = new android.widget.ImageButton(getContext());
        button.setImageResource(iconResId);
        button.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
        button.setColorFilter(android.graphics.Color.WHITE);
        button.setBackgroundResource(com.nghien.carviewapp.duodirect.auto.R.drawable.bg_surface_control_button);
        button.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, labelResId));
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setOnClickListener(new com.garlalio.internal.DispatchClickListener(7, this, listener));
        button.setLayoutParams(new android.widget.LinearLayout.LayoutParams(dp(44), dp(44)));
        return button;
    }

    public final void addControlIfEnabled(String key, int iconResId, int labelResId, android.view.View.OnClickListener listener) {
        if (com.garlalio.internal.CarViewPrefs.isControlEnabled(state.context, key)) leftControls.addView(createControlButton(iconResId, labelResId, listener));
    }

    /**
     * Scale is a percentage capped at 400: the left-menu scale plus 8 for each hidden control.
     * With density 2, scale 100 and nothing hidden, the icon is 48 px and the minimum button is 88
     * px, so the button is 88 px with 20 px padding. With scale 250 and 5 hidden, scale becomes
     * 290, the icon is round(48 × 2.9) = 139 px, and the button is max(108, 147) = 147 px with 4
     * px padding.
     */
    public final void resizeControls() {
        if (leftControls == null || rightControls == null) return;
        final int scale = Math.min(400, com.garlalio.internal.CarViewPrefs.getLeftMenuScale(state.context)
                + com.garlalio.internal.CarViewPrefs.countHiddenControls(state.context) * 8);
        final int minimumButton = dp(44 + com.garlalio.internal.CarViewPrefs.countHiddenControls(state.context) * 2);
        final int iconSize = Math.round(dp(24) * scale / 100f);
        final int buttonSize = Math.max(minimumButton, iconSize + dp(4));
        final int iconPadding = Math.max(dp(2), (buttonSize - iconSize) / 2);
        styleControlRow(leftControls, buttonSize, iconPadding);
        styleControlRow(rightControls, buttonSize, iconPadding);
        leftControls.post(new com.garlalio.internal.PresentationTask(this, 0));
    }

    /**
     * Only the left row with the menu at the bottom is horizontal. There, each visible button
     * after the first visible one gets an 8 dp start margin, while GONE buttons add no gap and do
     * not count as first. The row's cross-axis size becomes the button size plus 8 dp, and
     * children without LinearLayout parameters get new ones.
     */
    public final void styleControlRow(android.widget.LinearLayout row, int buttonSize, int iconPadding) {
        final boolean horizontal = row == leftControls
                && "bottom".equals(com.garlalio.internal.CarViewPrefs.getControlMenuPosition(state.context));
        boolean hasVisibleButton = false;
        for (int index = 0; index < row.getChildCount(); index++) {
            final android.view.View child = row.getChildAt(index);
            final android.view.ViewGroup.LayoutParams rawParams = child.getLayoutParams();
            final android.widget.LinearLayout.LayoutParams params = rawParams instanceof android.widget.LinearLayout.LayoutParams
                    ? (android.widget.LinearLayout.LayoutParams) rawParams
                    : new android.widget.LinearLayout.LayoutParams(buttonSize, buttonSize);
            params.width = buttonSize;
            params.height = buttonSize;
            final boolean visible = child.getVisibility() != android.view.View.GONE;
            params.setMarginStart(horizontal && visible && hasVisibleButton ? dp(8) : 0);
            hasVisibleButton |= visible;
            child.setLayoutParams(params);
            child.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        }
        final android.view.ViewGroup.LayoutParams rawLayout = row.getLayoutParams();
        if (rawLayout instanceof android.widget.FrameLayout.LayoutParams) {
            final android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) rawLayout;
            params.width = horizontal ? android.widget.FrameLayout.LayoutParams.WRAP_CONTENT : buttonSize + dp(8);
            params.height = horizontal ? buttonSize + dp(8) : android.widget.FrameLayout.LayoutParams.WRAP_CONTENT;
            row.setLayoutParams(params);
        }
    }

    /**
     * "right" mirrors the two columns, putting the left column at the end edge and the right
     * column at the start. "bottom" turns only the left column into a horizontal row centred at
     * the bottom, and any other value gives the default start/end placement. Fresh parameters are
     * set each time, and resizeControls' width for the horizontal row is applied afterwards by
     * styleControlRow.
     */
    public final void applyControlLayout() {
        if (leftControls == null || rightControls == null) return;
        final String position = com.garlalio.internal.CarViewPrefs.getControlMenuPosition(state.context);
        final boolean right = "right".equals(position);
        final boolean bottom = "bottom".equals(position);
        final int margin = dp(10);
        leftControls.setOrientation(bottom ? android.widget.LinearLayout.HORIZONTAL : android.widget.LinearLayout.VERTICAL);
        final android.widget.FrameLayout.LayoutParams leftParams = new android.widget.FrameLayout.LayoutParams(
                bottom ? android.widget.FrameLayout.LayoutParams.WRAP_CONTENT : dp(52),
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                bottom ? (android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL)
                        : (right ? android.view.Gravity.END : android.view.Gravity.START) | android.view.Gravity.CENTER_VERTICAL);
        leftParams.setMargins(margin, margin, margin, margin);
        leftControls.setLayoutParams(leftParams);
        final android.widget.FrameLayout.LayoutParams rightParams = new android.widget.FrameLayout.LayoutParams(
                dp(52), android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                (right ? android.view.Gravity.START : android.view.Gravity.END) | android.view.Gravity.CENTER_VERTICAL);
        rightParams.setMargins(margin, margin, margin, margin);
        rightControls.setLayoutParams(rightParams);
        if (voiceLayout != null) {
            final android.view.ViewGroup.LayoutParams voiceParamsRaw = voiceLayout.getLayoutParams();
            if (voiceParamsRaw instanceof android.widget.FrameLayout.LayoutParams) {
                final android.widget.FrameLayout.LayoutParams voiceParams = (android.widget.FrameLayout.LayoutParams) voiceParamsRaw;
                voiceParams.bottomMargin = dp(bottom ? 116 : 54);
                voiceLayout.setLayoutParams(voiceParams);
            }
        }
        leftControls.post(new com.garlalio.internal.PresentationTask(this, 0));
    }

    /**
     * Side controls show in YouTube mode when no custom view is up, or whenever the overlay is
     * active. The right column also needs at least one child, because an empty but visible column
     * would still push the inset computed in layoutOverlays.
     */
    public final void updateControlVisibility() {
        if (leftControls == null || rightControls == null) return;
        final boolean show = (!state.carMode && customView == null) || overlayActive;
        leftControls.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);
        rightControls.setVisibility(show && rightControls.getChildCount() > 0 ? android.view.View.VISIBLE : android.view.View.GONE);
        if (show) {
            leftControls.bringToFront();
            rightControls.bringToFront();
        }
        layoutOverlays();
    }

    /**
     * Needs a measured root, so it returns until the first layout. The start inset clears the
     * start column's right edge by 12 dp, or is 12 dp when there is no start column, which
     * includes the bottom layout. The end inset is at least max(86 dp, 12% of the width): at 1920
     * px and density 2, that is max(172, 230) = 230 px, and an end column starting at x = 1800
     * needs only 144 px, so 230 is kept.
     */
    public final void layoutOverlays() {
        if (rootLayout == null || rootLayout.getWidth() <= 0 || fullscreenBar == null) return;
        final java.lang.String position = com.garlalio.internal.CarViewPrefs.getControlMenuPosition(state.context);
        final boolean right = "right".equals(position);
        final boolean bottom = "bottom".equals(position);
        final android.widget.LinearLayout startControls = right ? rightControls : (bottom ? null : leftControls);
        final android.widget.LinearLayout endControls = right ? leftControls : rightControls;
        int startInset = dp(12);
        if (startControls != null && startControls.getVisibility() == android.view.View.VISIBLE && startControls.getWidth() > 0) {
            startInset = startControls.getRight() + dp(12);
        }
        int endInset = Math.max(dp(86), Math.round(rootLayout.getWidth() * 0.12f));
        if (endControls != null && endControls.getVisibility() == android.view.View.VISIBLE && endControls.getWidth() > 0) {
            endInset = Math.max(endInset, rootLayout.getWidth() - endControls.getLeft() + dp(12));
        }
        final android.widget.FrameLayout.LayoutParams barParams = (android.widget.FrameLayout.LayoutParams) fullscreenBar.getLayoutParams();
        barParams.leftMargin = startInset;
        barParams.rightMargin = endInset;
        fullscreenBar.setLayoutParams(barParams);
        if (seekRow != null) {
            final android.widget.FrameLayout.LayoutParams seekParams = (android.widget.FrameLayout.LayoutParams) seekRow.getLayoutParams();
            // In the bottom layout this height is the button size plus 8 dp, as set by
            // styleControlRow, so the seek row is lifted above the button row.
            final int buttonHeight = leftControls.getLayoutParams().height;
            // Along the bottom the seek row is centred and 20 dp narrower than the root. Otherwise
            // it spans between the side columns, with the end margin recomputed here rather than
            // taken from endInset.
            if (bottom) {
                seekParams.width = java.lang.Math.max(0, rootLayout.getWidth() - dp(20));
                seekParams.gravity = (android.view.Gravity.BOTTOM | android.view.Gravity.CENTER_HORIZONTAL);
                seekParams.leftMargin = 0;
                seekParams.rightMargin = 0;
                seekParams.bottomMargin = java.lang.Math.max(dp(56), dp(12) + buttonHeight);
            } else {
                seekParams.width = android.widget.FrameLayout.LayoutParams.MATCH_PARENT;
                seekParams.gravity = android.view.Gravity.BOTTOM;
                seekParams.leftMargin = startInset;
                seekParams.rightMargin = endControls != null && endControls.getVisibility() == android.view.View.VISIBLE
                        && endControls.getWidth() > 0
                        ? java.lang.Math.max(dp(12), rootLayout.getWidth() - endControls.getLeft() + dp(12))
                        : dp(12);
                seekParams.bottomMargin = dp(6);
            }
            seekRow.setLayoutParams(seekParams);
        }
        if (qualityMenu != null) {
            final android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) qualityMenu.getLayoutParams();
            params.rightMargin = endInset;
            qualityMenu.setLayoutParams(params);
        }
    }

    /**
     * In car mode, only the side controls appear. The bar, seek row and quality menu are forced
     * hidden, and the 4000 ms auto-hide becomes 2000 ms inside scheduleAutoHide. Outside car mode,
     * a custom view is required.
     */
    public final void showOverlay() {
        if (transitioning || fullscreenBar == null) return;
        if (state.carMode) {
            overlayActive = true;
            fullscreenBar.setVisibility(android.view.View.GONE);
            if (seekRow != null) seekRow.setVisibility(android.view.View.GONE);
            if (qualityMenu != null) qualityMenu.setVisibility(android.view.View.GONE);
            updateControlVisibility();
            if (state.isRecovering && voiceLayout != null) voiceLayout.bringToFront();
            if (extraOverlay != null) extraOverlay.bringToFront();
            scheduleAutoHide(4000L);
            return;
        }
        if (customView == null) return;
        overlayActive = true;
        fullscreenBar.setVisibility(android.view.View.VISIBLE);
        // Re-applies the last known position and duration. This also decides the seek row's
        // visibility, now that overlayActive is true.
        updateProgress(positionMs, durationMs);
        fullscreenBar.bringToFront();
        // The seek row is raised only when updateProgress just made it visible.
        if (seekRow != null && seekRow.getVisibility() == android.view.View.VISIBLE) seekRow.bringToFront();
        updateControlVisibility();
        if (state.isRecovering && voiceLayout != null) voiceLayout.bringToFront();
        scheduleAutoHide(4000L);
    }

    /**
     * While the user drags the seek bar, hiding is postponed by re-arming the timer instead of
     * hiding.
     */
    public final void hideOverlay() {
        if (scrubbing) {
            scheduleAutoHide(4000L);
            return;
        }
        overlayActive = false;
        if (fullscreenBar != null) fullscreenBar.setVisibility(android.view.View.GONE);
        if (seekRow != null) seekRow.setVisibility(android.view.View.GONE);
        if (qualityMenu != null) qualityMenu.setVisibility(android.view.View.GONE);
        updateControlVisibility();
    }

    /**
     * Replaces any pending hide. The standard 4000 ms becomes 2000 ms in car mode, and any other
     * delay is used unchanged.
     */
    public final void scheduleAutoHide(long delayMs) {
        state.mainHandler.removeCallbacks(autoHideTask);
        state.mainHandler.postDelayed(autoHideTask, state.carMode && delayMs == 4000L ? 2000L : delayMs);
    }

    /**
     * Runs the fade step immediately and once more after 250 ms. The prior removal keeps at most
     * one delayed copy queued.
     */
    public final void scheduleFadeOut() {
        if (rootLayout == null) return;
        rootLayout.removeCallbacks(fadeTask);
        fadeTask.run();
        rootLayout.postDelayed(fadeTask, 250L);
    }

    /**
     * The back path out of full screen. It marks fullscreenPending so onTransfer does not trigger
     * auto-fullscreen again, bumps the epoch that scheduleRefresh records, and, outside car mode,
     * sets auto-fullscreen suppression on the YouTube view.
     */
    public final void dismissCustomView() {
        fullscreenPending = true;
        fullscreenEpoch++;
        if (!state.carMode && youtubeView != null) {
            com.garlalio.internal.KeyUtils.setAutoFullscreenSuppressed(youtubeView, true);
        }
        exitCustomView();
    }

    /**
     * Touch state is reset even when nothing is showing. Removal then follows a fixed order:
     * cancel the hide timer, hide the overlay while customView is still set, detach the view,
     * restore the active WebView, and only then notify the page through the saved callback.
     */
    public final void exitCustomView() {
        resetTouchState();
        touchHandler.reset();
        final android.view.View view = customView;
        final android.widget.FrameLayout root = rootLayout;
        final com.garlalio.youtube.CarViewWebView youTube = youtubeView;
        if (view == null || root == null || youTube == null) return;
        state.mainHandler.removeCallbacks(autoHideTask);
        scrubbing = false;
        seekingByUser = false;
        // Invalidates the seek action posted by any earlier seekTo, since its captured generation
        // no longer matches.
        seekGeneration += 1;
        hideOverlay();
        root.removeView(view);
        customView = null;
        // getActiveWebView depends on carMode, so callers that change mode call this before
        // flipping carMode.
        getActiveWebView().setVisibility(android.view.View.VISIBLE);
        updateControlVisibility();
        // The field is cleared before the call, so a re-entrant exit cannot invoke the callback
        // twice.
        android.webkit.WebChromeClient.CustomViewCallback callback = customViewCallback;
        customViewCallback = null;
        if (callback != null) callback.onCustomViewHidden();
        // Focus returns to the YouTube view only in YouTube mode, with projection active, the
        // state marked active, no transition in progress and the recovery preference on.
        if (!state.carMode && state.projectionActive && state.active && !transitioning
                && com.garlalio.internal.CarViewPrefs.isFullscreenRecoveryCar(state.context)) {
            youTube.requestFocus();
        }
        if (state.carMode) showOverlay();
    }

    /**
     * Null or blank values are ignored. Otherwise the button label is updated and the value is
     * sent to the page through KeyUtils.
     */
    public final void applyQualityLabel(java.lang.String quality) {
        if (youtubeView == null || quality == null || quality.trim().isEmpty()) return;
        if (qualityButton != null) qualityButton.setText(formatQuality(quality));
        com.garlalio.internal.KeyUtils.setVideoQuality(youtubeView, quality);
    }

    /**
     * "auto" in any letter case becomes the localized auto label. Every other value is passed with
     * "p" to DecodeHints.appendSuffix.
     */
    public final java.lang.String formatQuality(java.lang.String quality) {
        return "auto".equalsIgnoreCase(quality)
                ? com.garlalio.internal.AndroidUtil.getLocalizedString(state.context, com.nghien.carviewapp.duodirect.auto.R.string.video_quality_auto)
                : com.garlalio.internal.DecodeHints.appendSuffix(quality, "p");
    }

    /**
     * Clamps the target to [0, durationMs]: with a 90,000 ms duration, 120,000 becomes 90,000, the
     * bar shows 90 and the label "1:30", and a negative target becomes 0. The seek bar and label
     * update at once rather than waiting for the page's next report, and seekingByUser holds off
     * those reports until the action posted 700 ms later runs with its generation.
     */
    public final void seekTo(long targetPositionMs) {
        final long clamped = java.lang.Math.max(0L, java.lang.Math.min(durationMs, targetPositionMs));
        positionMs = clamped;
        seekingByUser = true;
        final int generation = ++seekGeneration;
        final int targetSeconds = (int) java.lang.Math.min(
                (long) java.lang.Integer.MAX_VALUE, clamped / 1000L);
        seekBar.setProgress(targetSeconds);
        elapsedText.setText(formatTime(targetSeconds));
        if (youtubeView != null) com.garlalio.internal.PlayerControls.seekVideo(youtubeView, clamped);
        seekBar.postDelayed(new com.garlalio.internal.ScheduledAction(this, generation, 0), 700L);
    }

    /**
     * The duration is always stored, but the reported position is taken only when the user is not
     * dragging or seeking. The row is ready only outside car mode, with a custom view and a
     * positive duration. For example, 61,500 ms gives max (61500 + 999) / 1000 = 62, so the labels
     * read "0:30" and "1:02" at position 30,400 ms. A zero duration disables the bar and hides the
     * row.
     */
    public final void updateProgress(long currentPositionMs, long totalDurationMs) {
        durationMs = java.lang.Math.max(0L, totalDurationMs);
        if (!scrubbing && !seekingByUser) positionMs = java.lang.Math.max(0L, java.lang.Math.min(currentPositionMs, durationMs));
        if (seekRow == null || seekBar == null) return;
        final boolean ready = !state.carMode && customView != null && durationMs > 0L;
        seekRow.setVisibility(overlayActive && ready ? android.view.View.VISIBLE : android.view.View.GONE);
        seekBar.setEnabled(ready);
        if (ready && !scrubbing && !seekingByUser) {
            final int max = (int) java.lang.Math.min((long) java.lang.Integer.MAX_VALUE,
                    java.lang.Math.max(1L, (durationMs + 999L) / 1000L));
            final int value = (int) java.lang.Math.min((long) max, positionMs / 1000L);
            seekBar.setMax(max);
            seekBar.setProgress(value);
            elapsedText.setText(formatTime(value));
            durationText.setText(formatTime(max));
        }
    }

    /**
     * enabled = true means browser mode, i.e. carMode true. Touch state and launcher overlays are
     * cleared even when the call then returns early, which happens during a transition or when the
     * mode already matches.
     */
    public final void setWebMode(boolean enabled, boolean reloadVideo) {
        resetTouchState();
        closeOverlays();
        if (transitioning || enabled == state.carMode) return;
        if (state.connectionState != null) state.connectionState.run();
        dismissExtraOverlay(true);
        // The input bridge of the mode being left is marked not ready before the swap.
        if (getActiveHelper() != null) getActiveHelper().ready = false;
        if (enabled) {
            // First entry creates the browser WebView at child index 1, directly above the YouTube
            // view and below every native control, and registers a preference listener that lives
            // as long as the view.
            if (webView == null) {
                prefs = com.garlalio.internal.BrowserHelper.getBrowserPreferences(state.context);
                webView = new android.webkit.WebView(getContext());
                webView.setVisibility(android.view.View.GONE);
                rootLayout.addView(webView, 1, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                com.garlalio.internal.BrowserHelper.configureWebView(webView, 2);
                webView.getSettings().setLoadWithOverviewMode(true);
                userAgent = webView.getSettings().getUserAgentString();
                webNavigator = new com.garlalio.internal.AdController(webView);
                urlStore = new com.garlalio.internal.UrlResolver(prefs);
                urlTracker = new com.garlalio.internal.AdSession(webView);
                webViewHelper = new com.garlalio.internal.PageInputBridge(webView, true, new com.garlalio.internal.RunnableCallback(this, 0));
                webView.setWebViewClient(new com.garlalio.internal.CarViewWebClient(this, 1));
                webView.setWebChromeClient(new com.garlalio.internal.WebChromeClientImpl(this, 1));
                prefsListener = new com.garlalio.internal.PrefsChangeRouter(this, 20);
                prefs.registerOnSharedPreferenceChangeListener(prefsListener);
                applyWebSettings();
            }
            // Records whether video was playing when web mode started. The exit branch resumes
            // playback only in that case.
            state.paused = state.fullscreenActive;
            state.markResumed();
            state.pendingLoad = false;
            state.keepUrl = false;
            dismissExtraOverlay(true);
            fullscreenPending = true;
            fullscreenEpoch++;
            state.mainHandler.removeCallbacks(autoHideTask);
            if (youtubeView != null) {
                com.garlalio.internal.KeyUtils.setAutoFullscreenSuppressed(youtubeView, true);
                com.garlalio.internal.PlayerControls.pauseVideo(youtubeView);
            }
            // Must run while carMode is still false, so exitCustomView restores the YouTube view
            // rather than the browser.
            if (customView != null) exitCustomView();
            state.carMode = true;
            youtubeController.setVisible(false);
            youtubeView.setVisibility(android.view.View.INVISIBLE);
            webNavigator.setEnabled(true);
            webView.setVisibility(android.view.View.VISIBLE);
            // When urlStore resolves a URL, it is loaded at once; otherwise the current browser
            // URL is kept as pendingCarUrl.
            final java.lang.String restored = urlStore.resolve(webView.getUrl());
            if (restored != null) loadWebPage(restored);
            else state.pendingCarUrl = webView.getUrl();
        } else {
            // Runs while carMode is still true, so it may mark the browser view visible, and the
            // next line hides it again.
            exitCustomView();
            webView.setVisibility(android.view.View.GONE);
            state.carMode = false;
            youtubeController.setVisible(true);
            youtubeView.setVisibility(android.view.View.VISIBLE);
            fullscreenPending = false;
            com.garlalio.internal.KeyUtils.setAutoFullscreenSuppressed(youtubeView, false);
            syncFullscreenRecovery();
            // Playback resumes only when the caller asked for it, video was playing on entry, the
            // state is active and the app is not backgrounded.
            if (reloadVideo && state.paused && state.active && !state.backgrounded) {
                com.garlalio.internal.PlayerControls.playVideo(youtubeView);
            }
            state.paused = false;
        }
        // Shared tail: cancel any pending hide, hide overlays, rebuild the control set for the new
        // mode, and show the car-mode overlay again when browser mode is now on.
        state.mainHandler.removeCallbacks(autoHideTask);
        hideOverlay();
        rebuildControls();
        updateControlVisibility();
        if (state.carMode) showOverlay();
        if (nativeOverlay != null && nativeOverlay.visible && !nativeOverlay.closed) {
            nativeOverlay.bubbleRoot.bringToFront();
        }
    }

    /**
     * Drops pending taps and any extra overlay before the page changes, and converts the URL
     * through Preconditions2.toLoadableUrl. It does nothing before onCreate has built the view.
     */
    public final void loadYoutubeUrl(String url) {
        resetTouchState();
        dismissExtraOverlay(true);
        if (youtubeView != null) youtubeView.loadUrl(com.garlalio.internal.Preconditions2.toLoadableUrl(url));
    }

    /**
     * Requires that setWebMode(true) has run, because webNavigator, urlStore, webViewHelper,
     * urlTracker and webView are null until then. The normalized target is saved as pendingCarUrl
     * and given to urlTracker before loading.
     */
    public final void loadWebPage(String url) {
        closeOverlays();
        urlStore.lastUrl = urlStore.prefs.getString("last_url", "https://www.google.com/");
        dismissExtraOverlay(true);
        webViewHelper.ready = false;
        webNavigator.notifyResume();
        final String target = com.garlalio.internal.BrowserHelper.normalizeUrl(url);
        state.pendingCarUrl = target;
        urlTracker.applyInitialScale(target);
        webView.loadUrl(target);
    }

    /**
     * Reads "desktop_mode" each time. The spoofed agent is always derived from userAgent, which
     * was captured when the WebView was created, so switching back restores the original string.
     */
    public final void applyWebSettings() {
        final boolean desktop = prefs.getBoolean("desktop_mode", false);
        webView.getSettings().setUseWideViewPort(desktop);
        webView.getSettings().setUserAgentString(desktop ? com.garlalio.internal.BrowserHelper.spoofDesktopUserAgent(userAgent) : userAgent);
    }

    /**
     * Removes any open launcher or bookmarks view first, so only one launcher is ever stacked,
     * then builds a new HomeLauncherView. In car mode it passes the browser's current URL and
     * title, otherwise null. It is added last, above every other child.
     */
    public final void openYoutubePlayer() {
        closeOverlays();
        if (state.connectionState != null) state.connectionState.run();
        resetTouchState();
        dismissExtraOverlay(true);
        if (getActiveHelper() != null) getActiveHelper().ready = false;
        exitCustomView();
        embeddedPlayer = new com.garlalio.youtube.HomeLauncherView(
                getContext(), state.context,
                state.carMode ? webView.getUrl() : null,
                state.carMode ? webView.getTitle() : null,
                new com.garlalio.internal.PageAction(this, 1),
                new com.garlalio.internal.PresentationTask(this, 8),
                new com.garlalio.internal.PresentationTask(this, 9),
                new com.garlalio.internal.PresentationTask(this, 10),
                new com.garlalio.internal.DispatchRunnable3(youtubeController, 0),
                new com.garlalio.internal.DispatchRunnable3(youtubeController, 1),
                state.resetAction);
        embeddedPlayer.currentHome = new com.garlalio.internal.PresentationTask(this, 11);
        embeddedPlayer.onDashboard = new com.garlalio.internal.DashboardAction(dashboard, 0);
        embeddedPlayer.rebuild();
        // On API 30 and later, the SessionStore is created once and kept in state. The launcher is
        // rebuilt a second time so its phone-panel toggle reflects whether the session is running.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            if (state.projectionSession == null) state.projectionSession = new com.garlalio.internal.SessionStore(state.context);
            embeddedPlayer.phonePanelOn = state.projectionSession.isRunning();
            embeddedPlayer.onPhonePanelToggle = new com.garlalio.internal.ActionRunner(state.projectionSession, 3);
            embeddedPlayer.rebuild();
        }
        rootLayout.addView(embeddedPlayer, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only available in browser mode with an existing WebView. The bookmarks view receives the
     * current page URL and title.
     */
    public final void openWebPlayer() {
        if (!state.carMode || webView == null) return;
        if (state.connectionState != null) state.connectionState.run();
        dismissExtraOverlay(true);
        if (getActiveHelper() != null) getActiveHelper().ready = false;
        exitCustomView();
        closeOverlays();
        fallbackView = new com.garlalio.internal.BookmarksView(
                getContext(), state.context,
                webView.getUrl(), webView.getTitle(),
                new com.garlalio.internal.PageAction(this, 0),
                new com.garlalio.internal.PresentationTask(this, 4));
        rootLayout.addView(fallbackView, new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Either view may be absent, and both are removed when present.
     */
    public final void closeOverlays() {
        if (embeddedPlayer != null) {
            rootLayout.removeView(embeddedPlayer);
            embeddedPlayer = null;
        }
        if (fallbackView == null) return;
        rootLayout.removeView(fallbackView);
        fallbackView = null;
    }

    /**
     * When asked, it first marks the active input bridge as not ready, then detaches and forgets
     * the overlay.
     */
    public final void dismissExtraOverlay(boolean resetHelper) {
        if (extraOverlay == null) return;
        if (resetHelper && getActiveHelper() != null) getActiveHelper().ready = false;
        if (rootLayout != null) rootLayout.removeView(extraOverlay);
        extraOverlay = null;
    }

    /**
     * Handles each playback report. While inactive, it pauses anything playing and reports stopped
     * with zero progress. While backgrounded or in browser mode, it pauses and treats the report
     * as stopped. Otherwise it may adopt the reported URL, updates the play button, title and
     * progress, can restart auto-fullscreen, saves the last-played preferences, and forwards the
     * report to the session callback.
     */
    @java.lang.Override
    public final void onTransfer(String title, String url, boolean playing, boolean loading, long currentPositionMs, long totalDurationMs) {
        final boolean playbackEnabled = state.active;
        if (!playbackEnabled) {
            if (playing || loading) {
                if (youtubeView != null) com.garlalio.internal.PlayerControls.pauseVideo(youtubeView);
            }
            state.fullscreenActive = false;
            state.fullscreenCallback.setPlaying(false);
            updateProgress(0L, 0L);
            return;
        }
        if (state.backgrounded || state.carMode) {
            if (playing || loading) {
                if (youtubeView != null) com.garlalio.internal.PlayerControls.pauseVideo(youtubeView);
            }
            playing = false;
            loading = false;
        }
        final String previousUrl = state.playableUrl;
        // Only a URL accepted by isWebUrl replaces playableUrl; a null or other URL keeps the
        // previous one.
        if (url != null && com.garlalio.internal.Preconditions2.isWebUrl(url)) state.playableUrl = url;
        boolean incomingFullscreen = playing || loading;
        // True only on the transition into playing, because state.fullscreenActive still holds the
        // previous report's value.
        boolean effectivePlaying = incomingFullscreen && !state.fullscreenActive;
        // Nothing playable loaded: stop instead of reporting playback
        if (!com.garlalio.internal.Preconditions2.isNotBlank(state.playableUrl) && incomingFullscreen) {
            if (youtubeView != null) com.garlalio.internal.PlayerControls.stopPlayback(youtubeView);
            loading = false;
            playing = false;
            effectivePlaying = false;
            incomingFullscreen = false;
        }
        final boolean fullscreenChanged = incomingFullscreen != state.fullscreenActive;
        if (playing && webNavigator != null) webNavigator.setEnabled(false);
        state.fullscreenActive = incomingFullscreen;
        updateProgress(currentPositionMs, totalDurationMs);
        if (playPauseButton != null) {
            playPauseButton.setImageResource(incomingFullscreen ? com.nghien.carviewapp.duodirect.auto.R.drawable.ic_pause : com.nghien.carviewapp.duodirect.auto.R.drawable.ic_play);
            playPauseButton.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context,
                    incomingFullscreen ? com.nghien.carviewapp.duodirect.auto.R.string.pause : com.nghien.carviewapp.duodirect.auto.R.string.play));
        }
        if (titleText != null) {
            // The " - YouTube" suffix is stripped from the title, and a null or blank title shows
            // "YouTube".
            String displayTitle = title != null && !title.trim().isEmpty() ? title.replace(" - YouTube", "").trim() : "YouTube";
            titleText.setText(displayTitle);
        }
        // Auto-fullscreen can restart on a fresh start of playback when no exit is pending, or,
        // with the recovery preference on, when playback runs on a URL different from the previous
        // one or when none existed before.
        final boolean fullscreenTransition = effectivePlaying && !fullscreenPending;
        final boolean playableChanged = com.garlalio.internal.CarViewPrefs.isFullscreenRecoveryCar(state.context)
                && incomingFullscreen && com.garlalio.internal.Preconditions2.isNotBlank(state.playableUrl)
                && (!com.garlalio.internal.Preconditions2.isNotBlank(previousUrl)
                || !com.garlalio.internal.Preconditions2.isSameUrl(previousUrl, state.playableUrl));
        if ((fullscreenTransition || playableChanged)
                && com.garlalio.internal.CarViewPrefs.isYoutubeAutoFullscreenCar(state.context)
                && com.garlalio.internal.Preconditions2.isNotBlank(state.playableUrl)) {
            resetAutoFullscreen();
            syncFullscreenRecovery();
            scheduleRefresh();
        }
        final String streamUrl = com.garlalio.internal.Preconditions2.toPlayableUrl(state.playableUrl);
        final long now = android.os.SystemClock.elapsedRealtime();
        // True when the URL equals the last saved one, so a new URL always triggers a save.
        final boolean contextChanged = java.util.Objects.equals(state.playableUrl, state.lastSavedUrl);
        // Saves when the play state flips, the URL changes, or 15,000 ms have passed. For example,
        // the same URL still playing 10 s after the last save is skipped, while at 15 s it is
        // written.
        if (fullscreenChanged || !contextChanged || now - state.lastUpdateTime >= 15000L) {
            final android.content.SharedPreferences.Editor editor = state.browserPrefs.edit()
                    .putString("last_url", state.playableUrl).putLong("last_position", currentPositionMs)
                    .putString("last_title", title);
            // The projected URL and position keys are written only when toPlayableUrl accepts the
            // URL.
            if (streamUrl != null) editor.putString("last_projected_playable_url", state.playableUrl)
                    .putLong("last_projected_playable_position", currentPositionMs);
            editor.apply();
            state.lastUpdateTime = now;
            state.lastSavedUrl = state.playableUrl;
        }
        if (state.sessionCallback != null) {
            state.sessionCallback.onMetadataUpdated(state, title, state.playableUrl, playing, loading, currentPositionMs, totalDurationMs);
        }
        state.fullscreenCallback.setPlaying(incomingFullscreen);
    }

    /**
     * Only applies in YouTube mode with the auto-fullscreen preference on. It clears
     * fullscreenPending, bumps the epoch and clears the page's suppression flag.
     */
    public final void resetAutoFullscreen() {
        if (state.carMode || !com.garlalio.internal.CarViewPrefs.isYoutubeAutoFullscreenCar(state.context)) return;
        fullscreenPending = false;
        fullscreenEpoch++;
        youtubeView.evaluateJavascript("window.__carViewAutoFullscreenSuppressed=false", null);
    }

    /**
     * Posts four ScheduledAction calls of type 1, at 250, 800, 1600 and 3000 ms, each carrying the
     * epoch current now. It posts nothing unless projection is active and the auto-fullscreen
     * preference is on.
     */
    public final void scheduleRefresh() {
        if (!state.projectionActive || !com.garlalio.internal.CarViewPrefs.isYoutubeAutoFullscreenCar(state.context)) return;
        final int epoch = fullscreenEpoch;
        youtubeView.postDelayed(new com.garlalio.internal.ScheduledAction(this, epoch, 1), 250L);
        youtubeView.postDelayed(new com.garlalio.internal.ScheduledAction(this, epoch, 1), 800L);
        youtubeView.postDelayed(new com.garlalio.internal.ScheduledAction(this, epoch, 1), 1600L);
        youtubeView.postDelayed(new com.garlalio.internal.ScheduledAction(this, epoch, 1), 3000L);
    }

    /**
     * Calls PlayerControls.navigateTrack with arguments (0, 15, true) while a custom view is
     * showing and (600, 10, false) otherwise, then schedules the delayed refresh actions again.
     */
    public final void refreshPlayback() {
        if (youtubeView == null) return;
        final boolean maintainState = customView != null;
        resetAutoFullscreen();
        if (maintainState) com.garlalio.internal.PlayerControls.navigateTrack(youtubeView, true, false, null, 0L, 15, true);
        else com.garlalio.internal.PlayerControls.navigateTrack(youtubeView, true, false, null, 600L, 10, false);
        scheduleRefresh();
    }

    /**
     * Ignored while inactive or in browser mode. Otherwise it marks playback active and forwards
     * position and duration without touching the buttons or saved preferences.
     */
    @java.lang.Override
    public final void onSummary(String title, String url, long currentPositionMs, long totalDurationMs) {
        if (!state.active || state.carMode) return;
        state.fullscreenActive = true;
        updateProgress(currentPositionMs, totalDurationMs);
        if (state.sessionCallback != null) state.sessionCallback.onPositionUpdated(state, title, url, currentPositionMs, totalDurationMs);
        state.fullscreenCallback.setPlaying(true);
    }

    /**
     * In browser mode the browser view is never null here, because setWebMode creates it before
     * setting carMode.
     */
    public final android.webkit.WebView getActiveWebView() {
        return state.carMode ? webView : youtubeView;
    }

    /**
     * The maps panel's guidance bridge takes priority whenever its input is active. Otherwise the
     * bridge of the current mode is returned.
     */
    public final com.garlalio.internal.PageInputBridge getActiveHelper() {
        com.garlalio.internal.PageInputBridge guidance = youtubeController != null && youtubeController.mapsPanel != null ? youtubeController.mapsPanel.guidance : null;
        if (guidance != null && guidance.isInputActive()) return guidance;
        return state.carMode ? webViewHelper : youtubeViewHelper;
    }

    public final boolean isHelperActive() {
        return getActiveHelper() != null && getActiveHelper().isInputActive();
    }

    // Resumes a load that was waiting for this URL to finish loading
    public final boolean handlePendingLoad(android.webkit.WebView view, String url) {
        // The pending fields are cleared before the delayed task is posted, so a second call for
        // the same URL returns false. The task receives the resume count and sync generation as
        // they were at this moment, and runs after 400 ms.
        if (state.active && state.pendingLoad && com.garlalio.internal.Preconditions2.isSameUrl(state.pendingUrl, url)) {
            final long position = state.pendingPosition;
            final boolean autoplay = state.pendingVideoFlag;
            final long timestamp = state.lastSyncGeneration;
            final int generation = state.resumeCount;
            state.pendingLoad = false;
            state.pendingUrl = null;
            view.postDelayed(new com.garlalio.internal.DelayedWebTask(this, generation, timestamp, url, position, autoplay, 1), 400L);
            return true;
        }
        return false;
    }

    /**
     * Depth first, children last to first, so the topmost child is tried first and the deepest
     * clickable, enabled view under the point receives the click. A parent clicks only when none
     * of its children took the tap. x and y are in rootLayout coordinates.
     */
    public final boolean dispatchTapToView(android.view.View view, float x, float y) {
        if (!hitTest(view, x, y)) return false;
        if (view instanceof android.view.ViewGroup) {
            final android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                if (dispatchTapToView(group.getChildAt(i), x, y)) return true;
            }
        }
        if (view.isClickable() && view.isEnabled()) {
            view.performClick();
            return true;
        }
        return false;
    }

    /**
     * Adds up getX and getY, which include translation, from the view to rootLayout. A view not
     * under rootLayout ends the walk at null and fails. Only the view's own visibility is checked.
     * Bounds are half-open: a view at x = 100 with width 50 accepts 100 ≤ x < 150.
     */
    public final boolean hitTest(android.view.View view, float x, float y) {
        if (view == null || view.getVisibility() != android.view.View.VISIBLE
                || view.getWidth() <= 0 || view.getHeight() <= 0) return false;
        float left = 0f, top = 0f;
        android.view.View current = view;
        while (current != null && current != rootLayout) {
            left += current.getX();
            top += current.getY();
            final android.view.ViewParent parent = current.getParent();
            current = parent instanceof android.view.View ? (android.view.View) parent : null;
        }
        return current == rootLayout && x >= left && x < left + view.getWidth()
                && y >= top && y < top + view.getHeight();
    }

    /**
     * Each back press is consumed by the first layer able to handle it: youtubeController's
     * floating view, its back handling, overlay or drag; then the home launcher, bookmarks view,
     * extra overlay and custom view; and finally the active WebView's history. With none of them
     * applicable, nothing happens.
     */
    public final void navigateBack() {
        if (youtubeController != null && youtubeController.removeFloatingView(true)) return;
        if (youtubeController != null && youtubeController.onBackPressed()) return;
        if (youtubeController != null && youtubeController.hideOverlay()) return;
        if (youtubeController != null && youtubeController.endDrag()) return;
        if (embeddedPlayer != null) {
            rootLayout.removeView(embeddedPlayer);
            embeddedPlayer = null;
            return;
        }
        if (fallbackView != null) {
            closeOverlays();
            return;
        }
        if (extraOverlay != null) {
            dismissExtraOverlay(true);
            return;
        }
        if (customView != null) {
            dismissCustomView();
            return;
        }
        if (getActiveWebView() != null && getActiveWebView().canGoBack()) {
            getActiveWebView().goBack();
        }
    }

    /**
     * Removes a queued tap and restores the -1 and 0 reset values used at construction.
     */
    public final void resetTouchState() {
        state.mainHandler.removeCallbacks(pendingTapTask);
        scrollState.timestampMillis = -1L; scrollState.count = 0;
    }

    /**
     * When the mode is on, the button is tinted with the primary color and labelled with the
     * action a tap would take.
     */
    public final void updatePlaylistScrollButton() {
        final android.widget.ImageView button = playlistScrollButton;
        if (button == null) return;
        button.setColorFilter(playlistScrollEnabled ? getContext().getColor(com.nghien.carviewapp.duodirect.auto.R.color.cv_primary) : android.graphics.Color.WHITE);
        button.setContentDescription(com.garlalio.internal.AndroidUtil.getLocalizedString(state.context,
                playlistScrollEnabled ? com.nghien.carviewapp.duodirect.auto.R.string.playlist_scroll_mode_disable : com.nghien.carviewapp.duodirect.auto.R.string.playlist_scroll_mode_enable));
    }

    /**
     * YouTube mode only. It writes the recovery preference into the page as a true or false
     * literal, then applies the full-screen scripts with auto-fullscreen on only while projection
     * is active and the preference allows it.
     */
    public final void syncFullscreenRecovery() {
        final android.content.Context context = state.context;
        if (!state.carMode && youtubeView != null) {
            youtubeView.evaluateJavascript("window.__carViewFullscreenRecoveryEnabled=" + com.garlalio.internal.CarViewPrefs.isFullscreenRecoveryCar(context), null);
            com.garlalio.internal.KeyUtils.applyFullscreenScripts(youtubeView, state.projectionActive && com.garlalio.internal.CarViewPrefs.isYoutubeAutoFullscreenCar(context), false);
        }
    }

    /**
     * Visibility follows state.isRecovering and the text shows state.pendingTag. The cancel button
     * appears only while the app is backgrounded.
     */
    public final void updateVoiceOverlay() {
        if (voiceLayout == null) return;
        voiceLayout.setVisibility(state.isRecovering ? android.view.View.VISIBLE : android.view.View.GONE);
        if (voiceText != null) {
            voiceText.setText(state.pendingTag);
        }
        if (voiceCancelButton != null) {
            voiceCancelButton.setVisibility(state.backgrounded ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        if (state.isRecovering) {
            voiceLayout.bringToFront();
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.625, dp(10) is 26.25, which becomes 26.
     */
    public final int dp(int value) {
        return java.lang.Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

}
