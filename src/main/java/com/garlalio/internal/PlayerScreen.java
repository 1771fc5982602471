/*
 * Hosts a projected browser on the car's navigation surface and turns the host's surface gestures
 * (click, scroll, fling, scale) into clicks, synthetic MotionEvents, WebView zoom steps or page
 * scripts inside it. The constructor builds one BrowserController2 (`projected`) that owns the
 * VirtualDisplay, the BrowserController view tree and the surface areas, and wires it to
 * PendingAction callbacks, a VoiceController and a MapController session. The surface callbacks
 * create the VirtualDisplay or re-point it at each new surface, and they copy the stable and
 * visible areas into `projected.mutex`. Every gesture handler walks the overlay layers in a fixed
 * priority, and the first layer that claims the gesture consumes it. The navigation helpers push
 * PlaylistScreen, DisplayOptionsScreen or VoicePermissionScreen onto the ScreenManager, guarded by
 * `destroyed` and by the current top screen.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.ScreenManager;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.Template;
import androidx.car.app.model.Toggle;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.LifecycleRegistry;

import com.garlalio.youtube.HomeLauncherView;
import com.garlalio.youtube.MapsPanelView;
import com.garlalio.youtube.FollowingDistanceBubble;
import com.garlalio.youtube.PreviewLayout;
import com.garlalio.youtube.QrSplitLayout;
import com.garlalio.youtube.VoiceController;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.Locale;

/**
 * As its own SurfaceCallback, the screen receives both surface lifecycle events and gestures, and
 * routes them to the BrowserController held in `projected.playerView`.
 */
public final class PlayerScreen extends Screen implements SurfaceCallback {

    /**
     * Index-aligned with MEDIA_ACTION_LABELS, so entry i of each array describes the same media
     * action, with "none" last. Both arrays have six entries and must keep the same order.
     */
    public static final String[] MEDIA_ACTION_NAMES = new String[]{"previous", "next", "voice_search", "rewind", "fast_forward", "none"};
    /**
     * Filled in the static initializer at the end of the class, in the same order as
     * MEDIA_ACTION_NAMES.
     */
    public static final int[] MEDIA_ACTION_LABELS;
    /**
     * The last container handed to onSurfaceAvailable. onSurfaceDestroyed clears it only when the
     * destroyed container carries the same Surface, so a late destroy for an older surface leaves
     * a newer one in place.
     */
    public SurfaceContainer surfaceContainer;
    /**
     * Holds a connection only while it reports itself bound. connectMediaSession drops and unbinds
     * a connection that is no longer bound, and it never stores a fresh bind attempt that failed.
     */
    public MediaServiceConnection micSession;
    /**
     * Written by setReady; no method in this class reads it.
     */
    public boolean surfaceReady;
    /**
     * When true, connectMediaSession, maybeOpenPlayer, pushPlayer, pushControlMenu,
     * handleVoiceTap, pushVoicePermission and syncPlayback all return without acting.
     */
    public boolean destroyed;
    public String lastTitle;
    /**
     * Set by popPlaylistThen. While it is non-null, maybeOpenPlayer will not auto-push the
     * playlist screen.
     */
    public Runnable pendingReturn;
    /**
     * Bound to the main looper, so the PendingAction tasks posted through it run on the UI thread
     * on a later loop turn.
     */
    public final Handler mainHandler;
    public final PendingAction scheduledTask;
    /**
     * Starts true and is cleared by pushPlayer just before it pushes PlaylistScreen. Nothing in
     * this class sets it back, so the automatic open done by maybeOpenPlayer happens at most once
     * per screen instance.
     */
    public boolean autoOpenEnabled;
    public final MapController mediaSession;
    /**
     * Central player state: the view tree (`playerView`), the VirtualDisplay, the surface
     * container, the surface areas (`mutex`) and the `carMode` flag that most gesture branches
     * test.
     */
    public final BrowserController2 projected;
    public final VoiceController voiceController;
    public final SharedPreferences preferences;
    /**
     * Its enabled state is recomputed by updateBackCallback whenever a surface becomes available.
     */
    public final BackCallback backCallback;
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; a listener
     * referenced from nowhere else could be garbage collected and stop firing.
     */
    public final PrefsChangeRouter preferenceListener;

    /**
     * Construction order matters. `projected` must exist before VoiceTarget wraps it and before
     * its connectionState, pendingAction and deferredAction fields are filled. The preferences
     * must be loaded before the listener is registered. connectMediaSession runs last because it
     * may hand a session to `projected`.
     */
    public PlayerScreen(CarContext context, ComponentName name) {
        super(context);
        Looper mainLooper = Looper.getMainLooper();
        mainHandler = new Handler(mainLooper);
        scheduledTask = new PendingAction(this, 9);
        autoOpenEnabled = true;
        EncryptedAccountStore sessionCallback = new EncryptedAccountStore(this, context, name, 3);
        this.mediaSession = new MapController(context, sessionCallback);
        AppIntegrityChecker.checkAppName(context);
        PlayerListener listener = new PlayerListener(this, 5);
        PendingAction firstTask = new PendingAction(this, 10);
        PendingAction secondTask = new PendingAction(this, 11);
        PendingAction thirdTask = new PendingAction(this, 12);
        PendingAction settingsTask = new PendingAction(this, 7);
        // The four PendingAction codes become BrowserController2 callbacks. Code 10 is also the
        // deferred task in handleVoiceTap, and code 7 is also the settings action in
        // onGetTemplate.
        projected = new BrowserController2(context, listener, firstTask, secondTask, thirdTask, settingsTask);
        PendingAction voiceTask = new PendingAction(this, 0);
        VoiceTarget voiceTarget = new VoiceTarget(projected, context);
        VoiceController controller = new VoiceController(context, voiceTarget, voiceTask);
        // Assigned after construction because the VoiceController needs the VoiceTarget, and the
        // VoiceTarget in turn needs the already built `projected`.
        projected.connectionState = new SpeechActionTask2(controller, 0);
        voiceController = controller;
        projected.pendingAction = new PendingAction(this, 1);
        projected.deferredAction = new PendingAction(this, 2);
        preferences = CarViewPrefs.getCarviewPreferences(context);
        backCallback = new BackCallback(this, 0);
        // Registered with this screen as the LifecycleOwner, so the dispatcher ties the callback
        // to the screen's lifecycle instead of keeping it for the whole car session.
        context.getOnBackPressedDispatcher().addCallback(this, backCallback);
        this.preferenceListener = new PrefsChangeRouter(this, 2);
        preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
        // First connection attempt; onSurfaceAvailable calls this again, and each call either
        // keeps a bound connection or tries a new bind.
        connectMediaSession();
        getLifecycle().addObserver(new LifecycleDispatcher(1, this, context));
    }

    /** The ready/warning callbacks of the screen's session (EncryptedAccountStore's ChangeListener role). */
    public final void setReady(boolean ready) {
        surfaceReady = ready;
    }

    /**
     * Matching is exact and case-sensitive on "right" and "bottom". Any other value, null
     * included, falls back to the left-position label.
     */
    public static String positionLabel(PlayerScreen screen, String position) {
        if ("right".equals(position)) {
            return screen.getString(R.string.control_menu_position_right);
        }
        if ("bottom".equals(position)) {
            return screen.getString(R.string.control_menu_position_bottom);
        }
        return screen.getString(R.string.control_menu_position_left);
    }

    /**
     * The `checked` argument only sets the initial state; later changes reach the preferences
     * through ToggleKeyListener under `key`.
     */
    public static Toggle createToggle(PlayerScreen screen, SharedPreferences preferences, String key, boolean checked) {
        return new Toggle.Builder(new ToggleKeyListener(preferences, key)).setChecked(checked).build();
    }

    /**
     * "auto" matches in any letter case and gives the localized label. Any other value gets the
     * suffix "p", so "720" becomes a label built from "720" and "p".
     */
    public static String qualityLabel(PlayerScreen screen, String quality) {
        if ("auto".equalsIgnoreCase(quality)) {
            return screen.getString(R.string.video_quality_auto);
        }
        return MathUtil.concatTwo(quality, "p");
    }

    /**
     * An existing connection that reports itself connected first re-hands its session to
     * `projected`. If it is still bound it is kept and nothing else happens. Otherwise the field
     * is cleared, the old connection is unbound and a new bind is tried, and the new connection is
     * stored only when that bind succeeds. A failed bind leaves `micSession` null, so the next
     * call retries.
     */
    public final void connectMediaSession() {
        if (!destroyed) {
            MediaServiceConnection old = micSession;
            if (old != null) {
                if (old.isConnected()) {
                    projected.setSessionCallback(old.getSession());
                }
                if (old.isBound) {
                    return;
                }
                micSession = null;
                old.unbind();
            }
            MediaServiceConnection connection = MediaServiceConnection.bind(getCarContext(), new DiagnosticsStore(this, 3));
            if (connection.isBound) {
                micSession = connection;
            }
        }
    }

    /**
     * A result of 0 is PackageManager.PERMISSION_GRANTED, so this is true only when RECORD_AUDIO
     * is granted.
     */
    public final boolean hasRecordPermission() {
        return getCarContext().checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
    }

    /**
     * Builds an icon-only action whose click runs `command` through ActionListener mode 0;
     * onGetTemplate uses it for the settings and search buttons.
     */
    public final Action createIconAction(int iconRes, Runnable command) {
        CarIcon icon = new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), iconRes)).build();
        return new Action.Builder().setIcon(icon).setOnClickListener(new ActionListener(command, 0)).build();
    }

    /**
     * Auto-opens the playlist only when every condition holds: the screen is not destroyed,
     * auto-open is still enabled, dpad mode is on, no pop is pending, the player is not
     * backgrounded, the current URL is a video page, this screen is at least STARTED and it is the
     * top screen.
     */
    public final void maybeOpenPlayer() {
        if (!destroyed && autoOpenEnabled && CarViewPrefs.isCarDpadMode(getCarContext()) && pendingReturn == null) {
            BrowserController2 player = projected;
            if (!player.backgrounded && player.isYoutubeUrl()
                    && getLifecycle().getCurrentState().compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0
                    && getCarContext().getCarService(ScreenManager.class).getTop() == this) {
                pushPlayer();
            }
        }
    }

    /**
     * Returns false with no side effects unless PlaylistScreen is on top. Otherwise it stores the
     * callback, pops, and posts PendingAction 4, which runs on a later main-loop turn after pop
     * has returned. Callers treat true as "handled later" and stop their own work.
     */
    public final boolean popPlaylistThen(Runnable callback) {
        ScreenManager manager = getCarContext().getCarService(ScreenManager.class);
        if (!(manager.getTop() instanceof PlaylistScreen)) {
            return false;
        }
        pendingReturn = callback;
        manager.pop();
        mainHandler.post(new PendingAction(this, 4));
        return true;
    }

    /**
     * Does nothing outside dpad mode, in car mode, or when another screen is on top.
     * autoOpenEnabled is cleared before the push so maybeOpenPlayer cannot push a second
     * PlaylistScreen.
     */
    public final void pushPlayer() {
        if (destroyed || !CarViewPrefs.isCarDpadMode(getCarContext()) || projected.carMode) {
            return;
        }
        ScreenManager manager = getCarContext().getCarService(ScreenManager.class);
        if (manager.getTop() == this) {
            autoOpenEnabled = false;
            manager.push(new PlaylistScreen(this, getCarContext()));
        }
    }

    /**
     * Only the top screen is checked, so a DisplayOptionsScreen buried deeper in the stack does
     * not stop another one from being pushed.
     */
    public final void pushControlMenu() {
        if (destroyed) {
            return;
        }
        ScreenManager manager = getCarContext().getCarService(ScreenManager.class);
        if (!(manager.getTop() instanceof DisplayOptionsScreen)) {
            manager.push(new DisplayOptionsScreen(this, getCarContext()));
        }
    }

    /**
     * Checks run in order. An open PlaylistScreen is popped first, and code 10 runs afterwards in
     * place of this tap. Disabled voice control shows the permission screen without the extra
     * switch, and a missing RECORD_AUDIO grant shows it with the switch. Only when both are fine
     * does listening start.
     */
    public final void handleVoiceTap() {
        if (destroyed || this.popPlaylistThen(new PendingAction(this, 10))) {
            return;
        }
        if (!CarViewPrefs.isVoiceControlEnabled(getCarContext())) {
            pushVoicePermission(false);
            return;
        } else if (!hasRecordPermission()) {
            pushVoicePermission(true);
            return;
        } else {
            voiceController.beginListening(false);
            return;
        }
    }

    /**
     * Reuses a VoicePermissionScreen that is already on top. The flag is ORed in, so once true it
     * stays true: a call with true then one with false leaves `enabled` true. invalidate makes the
     * host ask that screen for a fresh template.
     */
    public final void pushVoicePermission(boolean extraOverlaySwitch) {
        if (destroyed) {
            return;
        }
        ScreenManager manager = getCarContext().getCarService(ScreenManager.class);
        if (manager.getTop() instanceof VoicePermissionScreen) {
            VoicePermissionScreen top = (VoicePermissionScreen) manager.getTop();
            top.enabled |= extraOverlaySwitch;
            manager.getTop().invalidate();
        } else {
            manager.push(new VoicePermissionScreen(this, getCarContext(), extraOverlaySwitch));
        }
    }

    /**
     * Back is intercepted only in dpad mode, outside car mode, and while the current playable URL
     * validates. In every other case the callback is disabled and back falls through to the
     * dispatcher's default handling.
     */
    public final void updateBackCallback() {
        boolean active = CarViewPrefs.isCarDpadMode(getCarContext()) && !projected.carMode
                && Preconditions2.validUrlOrNull(projected.getCurrentPlayableUrl()) != null;
        // setEnabled also tells the dispatcher, so it sees the new enabled state.
        this.backCallback.setEnabled(active);
    }

    /**
     * Routes one host tap through the layers in priority order: the bridge bubble, the mini
     * player, the overlay view, the preview, the maps bubble widget, the guidance bubble, the QR
     * panel, and then the main content (extra overlay, launcher, fallback view, fullscreen bar,
     * player controls, page). A layer that claims the tap usually resets the tap detector and
     * returns. Non-finite coordinates skip every layer before the main content.
     */
    @Override
    public final void onClick(float x, float y) {
        BrowserController playerView = projected.playerView;
        if (playerView == null) {
            return;
        }
        final BrowserController2 projectedPlayer = playerView.state;
        final TapDetector touchHandler = playerView.touchHandler;
        // Clears any in-progress touch state before the new tap is interpreted.
        playerView.resetTouchState();
        if (playerView.rootLayout == null) {
            return;
        }

        final FollowingDistanceBubble tapBridge = playerView.playerBridge;
        // handleTap returning true means the bubble consumed the tap.
        if (tapBridge != null && tapBridge.handleTap(x, y)) {
            touchHandler.reset();
            return;
        }
        final FollowingDistanceBubble selectedBridge = playerView.playerBridge;
        // A tap the bubble did not handle still only deselects it when it was selected, and goes
        // no further.
        if (selectedBridge != null && selectedBridge.deselect()) {
            touchHandler.reset();
            return;
        }

        final QrSplitLayout qrSplitLayout = playerView.youtubeController;
        final GuidanceBubbleView offsetView = qrSplitLayout.toolbar;
        final View resizeHandle = qrSplitLayout.resizeHandle;
        final View qrPanel = qrSplitLayout.qrPanel;

        if (Float.isFinite(x) && Float.isFinite(y)) {
            // --- Process taps directly on PlayerView ---
            final View miniPlayer = qrSplitLayout.playerView;
            // The bounds use getX/getY, which include translation, and are half-open: a view at x
            // 100 with width 50 takes taps from 100 up to, but not including, 150.
            if (miniPlayer != null &&
                miniPlayer.getVisibility() == View.VISIBLE &&
                x >= qrSplitLayout.playerView.getX() && x < qrSplitLayout.playerView.getX() + qrSplitLayout.playerView.getWidth() &&
                y >= qrSplitLayout.playerView.getY() && y < qrSplitLayout.playerView.getY() + qrSplitLayout.playerView.getHeight()) {

                offsetView.cancelDismiss();

                // Map X coordinate relative to playerView
                final CaviBubbleView tappedPlayer = qrSplitLayout.playerView;
                // Only the X offset inside the mini player is passed on; the mini player decides
                // from it alone.
                tappedPlayer.onTap(x - tappedPlayer.getX());
                touchHandler.reset();
                return;
            }

            // A tap outside the mini player collapses it and is not consumed, so the next layers
            // still see the tap.
            final CaviBubbleView collapsingPlayer = qrSplitLayout.playerView;
            if (collapsingPlayer != null) {
                collapsingPlayer.collapse();
            }

            // --- Process taps directly on OverlayView ---
            final View overlayView = qrSplitLayout.overlayView;
            // Unlike the mini player, the overlay view is tested with its layout edges
            // (getLeft/getTop), which ignore any translation.
            if (overlayView != null &&
                x >= overlayView.getLeft() && x < qrSplitLayout.overlayView.getRight() &&
                y >= qrSplitLayout.overlayView.getTop() && y < qrSplitLayout.overlayView.getBottom()) {

                final View tappedOverlay = qrSplitLayout.overlayView;
                // Coordinates are made local to the overlay before the generic hit test.
                QrSplitLayout.hitTest(tappedOverlay, x - tappedOverlay.getLeft(), y - qrSplitLayout.overlayView.getTop());
                touchHandler.reset();
                return;
            }

            // --- If preview is playing, any tap will close preview ---
            if (qrSplitLayout.previewLayer != null) {
                qrSplitLayout.hideOverlay();
                touchHandler.reset();
                return;
            }

            // --- Check if tap occurred on BubbleWidget ---
            final LayoutOwner widgetController = qrSplitLayout.mapsController;
            // The widget is considered only when it is visible and not closed, and it reacts only
            // while dragging is enabled. A hit taps it and ends any split-layout drag and maps
            // touch. A miss collapses it and lets the tap continue to later layers.
            if (widgetController != null) {
                final View bubbleWidgetView = widgetController.bubbleRoot;
                if (widgetController.visible && !widgetController.closed) {
                    float bubbleX = bubbleWidgetView.getX();
                    float bubbleY = bubbleWidgetView.getY();
                    int bubbleWidth = bubbleWidgetView.getWidth();
                    int bubbleHeight = bubbleWidgetView.getHeight();

                    boolean hitBubbleWidget = (x >= bubbleX && x < bubbleX + bubbleWidth &&
                                            y >= bubbleY && y < bubbleY + bubbleHeight);

                    if (widgetController.dragEnabled) {
                        if (hitBubbleWidget) {
                            widgetController.onTap();
                            qrSplitLayout.endDrag();
                            final MapsPanelView mapsPanel = qrSplitLayout.mapsPanel;
                            if (mapsPanel != null) {
                                mapsPanel.endTouch();
                            }
                            touchHandler.reset();
                            return;
                        }
                        // Collapse only if tap was outside
                        widgetController.setExpanded(false);
                    }
                }
            }

            // --- Check if tap occurred on guidance bubble ---
            if (offsetView.getVisibility() == View.VISIBLE &&
                x >= offsetView.getX() && x < offsetView.getX() + offsetView.getWidth() &&
                y >= offsetView.getY() && y < offsetView.getY() + offsetView.getHeight()) {

                // The coordinates are made local to the guidance bubble, so the close-button and
                // drag-zone tests below are in its own space.
                float localX = x - offsetView.getX();
                float localY = y - offsetView.getY();
                final DeferredRunnable dismissRunnable = offsetView.dismissRunnable;
                final View closeView = offsetView.closeView;

                // An active (expanded) bubble only cancels its pending dismiss. When inactive, the
                // close test uses the close view's parent for left, right and top, but the close
                // view's own height for the bottom edge. A tap in the leftmost toPx(24) strip
                // activates the bubble, and anything else clicks the bubble itself.
                if (offsetView.active) {
                    offsetView.cancelDismiss();
                } else {
                    final View closeParent = (View) closeView.getParent();
                    if (localX >= closeParent.getLeft() && localX < closeParent.getRight()
                            && localY >= closeParent.getTop() && localY < closeView.getHeight() + closeParent.getTop()) {
                        // Tapped on close button
                        closeView.performClick();
                    } else if (localX < offsetView.toPx(24)) {
                        // Drag zone of the minimized bubble
                        offsetView.active = true;
                        // Removing both runnables before posting prevents duplicate pending
                        // copies, so the bubble dismisses 5000 ms after this activation. A drag in
                        // onScroll later reposts the same runnable with 2000 ms.
                        offsetView.removeCallbacks(offsetView.autoCollapseRunnable);
                        offsetView.removeCallbacks(dismissRunnable);
                        offsetView.postDelayed(dismissRunnable, 5000L);
                        offsetView.invalidate();
                    } else {
                        offsetView.performClick();
                    }
                }

                // Every tap on the guidance bubble, whichever branch it took, also ends the maps
                // touch and the divider drag.
                final MapsPanelView mapsPanel = qrSplitLayout.mapsPanel;
                if (mapsPanel != null) {
                    mapsPanel.endTouch();
                }
                qrSplitLayout.endDrag();
                touchHandler.reset();
                return;
            }
            // Reached by every finite tap that missed the guidance bubble.
            offsetView.cancelDismiss();

            // --- Check taps on QR Panel (resize handle and other areas) ---
            if (qrPanel.getVisibility() == View.VISIBLE) {
                // The first tap on the handle while not dragging shows a hint toast. It then sets
                // dividerDragging, which makes onScroll move the divider and makes onFling and
                // onScale ignore their gestures until endDrag clears it.
                if (resizeHandle.getVisibility() == View.VISIBLE &&
                    x >= resizeHandle.getLeft() && x < resizeHandle.getRight() &&
                    y >= resizeHandle.getTop() && y < resizeHandle.getBottom()) {

                    if (!qrSplitLayout.dividerDragging) {
                        final Context context = qrSplitLayout.activityContext;
                        Toast.makeText(context,
                                AndroidUtil.getLocalizedString(context, R.string.qr_drag_hint),
                                Toast.LENGTH_SHORT).show();
                    }
                    qrSplitLayout.dividerDragging = true;
                    resizeHandle.invalidate();
                    touchHandler.reset();
                    return;
                }

                // Any other tap while the panel is visible ends divider dragging.
                qrSplitLayout.endDrag();

                // getDrawingRect gives the panel's own rect, and offsetDescendantRectToMyCoords
                // moves it into the split layout's coordinates, the same space as the host tap.
                // The tap is truncated to int for contains.
                final Rect qrPanelBounds = new Rect();
                qrPanel.getDrawingRect(qrPanelBounds);
                qrSplitLayout.offsetDescendantRectToMyCoords(qrPanel, qrPanelBounds);

                if (qrPanelBounds.contains((int) x, (int) y)) {
                    final MapsPanelView mapsPanel;
                    if (qrSplitLayout.mapsSplitEnabled && (mapsPanel = qrSplitLayout.mapsPanel) != null) {
                        // The padding is subtracted as well, so these coordinates are relative to
                        // the panel's content area.
                        float localX = x - qrPanelBounds.left - qrPanel.getPaddingLeft();
                        float localY = y - qrPanelBounds.top - qrPanel.getPaddingTop();

                        // A detached or destroyed maps panel still consumes the tap, because the
                        // reset-and-return below runs anyway.
                        if (mapsPanel.attached && !mapsPanel.destroyed) {
                            final ScrollView scrollOverlay = mapsPanel.scrollOverlay;
                            // With a scroll overlay open, a tap inside it is forwarded in the
                            // overlay's own coordinates, and a tap anywhere else closes it.
                            if (scrollOverlay != null) {
                                final Rect scrollRect = mapsPanel.rectRelativeToSelf(scrollOverlay);
                                if (scrollRect.contains((int) localX, (int) localY)) {
                                    // Pass coordinates relative to ScrollView
                                    MapsPanelView.hitTestClick(mapsPanel.scrollOverlay, localX - scrollRect.left, localY - scrollRect.top);
                                } else {
                                    // Tap outside ScrollView overlay - hide it
                                    mapsPanel.removeScrollOverlay();
                                }
                            } else {
                                // Any earlier synthetic sequence is cancelled first.
                                // Rect.intersect leaves the rect unchanged when the two rects do
                                // not overlap, so setEmpty is needed to make the contains test
                                // fail in that case.
                                mapsPanel.cancelTouchSequence(true);
                                final Rect baseWebViewRect = mapsPanel.rectRelativeToSelf(mapsPanel.webView);
                                Rect clipped = new Rect(baseWebViewRect);
                                if (!clipped.intersect(mapsPanel.rectRelativeToSelf(mapsPanel.webContainer))) {
                                    clipped.setEmpty();
                                }
                                // A synthetic page touch is used only with no geo prompt, no
                                // visible progress bar and a tap inside the clipped web area.
                                // Otherwise touchActive is cleared and the tap becomes a plain
                                // view click on the panel.
                                if (mapsPanel.geoPromptView == null
                                        && mapsPanel.progressBar.getVisibility() != View.VISIBLE
                                        && clipped.contains((int) localX, (int) localY)) {
                                    // The flag and the start point are read later: onScroll turns
                                    // them into a drag that starts here, onScale uses the flag as
                                    // its fallback focus test, and onFling cancels the sequence
                                    // while the flag is set.
                                    mapsPanel.touchActive = true;
                                    final float touchX = localX - baseWebViewRect.left;
                                    mapsPanel.touchStartX = touchX;
                                    final float touchY = localY - baseWebViewRect.top;
                                    mapsPanel.touchStartY = touchY;

                                    // The DOWN and UP events share this down time. With no move
                                    // steps the UP is stamped 32 ms later.
                                    final long downTime = SystemClock.uptimeMillis();
                                    mapsPanel.sendTouch(downTime, downTime, MotionEvent.ACTION_DOWN, touchX, touchY);
                                    // Only NaN coordinates compare unequal to themselves here
                                    boolean moved = false;
                                    if (touchX != touchX || touchY != touchY) {
                                        moved = true;
                                    }
                                    if (moved) {
                                        for (int step = 1; step <= 6; step++) {
                                            final float frac = step;
                                            mapsPanel.sendTouch(downTime, downTime + step * 16,
                                                    MotionEvent.ACTION_MOVE,
                                                    (touchX - touchX) * frac / 6.0F + touchX,
                                                    (touchY - touchY) * frac / 6.0F + touchY);
                                        }
                                    }
                                    // After the six 16 ms move steps, which end at +96 ms, the UP
                                    // is stamped at +112 ms so it follows the last move.
                                    mapsPanel.sendTouch(downTime, downTime + (moved ? 112 : 32),
                                            MotionEvent.ACTION_UP, touchX, touchY);

                                    final PageInputBridge injector = mapsPanel.guidance;
                                    if (injector != null) {
                                        injector.scheduleInjection();
                                    }
                                } else {
                                    mapsPanel.touchActive = false;
                                    MapsPanelView.hitTestClick(mapsPanel, localX, localY);
                                }
                            }
                        }
                    } else {
                        // Panels without the maps split get a generic hit test, relative to the
                        // panel bounds without subtracting padding.
                        QrSplitLayout.hitTest(qrPanel, x - qrPanelBounds.left, y - qrPanelBounds.top);
                    }
                    touchHandler.reset();
                    return;
                }
                // Tapped outside qrPanel - reset maps state
                final MapsPanelView mapsPanel = qrSplitLayout.mapsPanel;
                if (mapsPanel != null) {
                    mapsPanel.endTouch();
                }
            }
        }

        // --- Handle taps on main content view ---
        final QrSplitLayout realQrSplitLayout = playerView.youtubeController;
        final Rect mainContentBounds = new Rect();
        final View contentView = realQrSplitLayout.contentView;

        contentView.getDrawingRect(mainContentBounds);
        realQrSplitLayout.offsetDescendantRectToMyCoords(contentView, mainContentBounds);

        if (!mainContentBounds.contains((int) x, (int) y)) {
            return;
        }

        final float localX = x - mainContentBounds.left;
        final float localY = y - mainContentBounds.top;

        // The extra overlay is hit-tested first and gets the tap ahead of every other content
        // layer.
        if (playerView.hitTest(playerView.extraOverlay, localX, localY)) {
            touchHandler.reset();
            playerView.dispatchTapToView(playerView.extraOverlay, localX, localY);
            return;
        }

        // While the embedded launcher exists it takes every content tap, converted to its own
        // coordinates.
        if (playerView.embeddedPlayer != null) {
            touchHandler.reset();
            final View launcherView = playerView.embeddedPlayer;
            HomeLauncherView.performClickAt(
                playerView.embeddedPlayer,
                localX - launcherView.getX(),
                localY - playerView.embeddedPlayer.getY()
            );
            return;
        }

        // The fallback view receives a synthetic DOWN/UP pair 50 ms apart with meta state 0. The
        // finally block recycles both events even if dispatch throws.
        if (playerView.fallbackView != null) {
            touchHandler.reset();
            final View fallbackView = playerView.fallbackView;
            final float fallbackLocalX = localX - fallbackView.getX();
            final float fallbackLocalY = localY - playerView.fallbackView.getY();
            final long now = SystemClock.uptimeMillis();
            final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    fallbackLocalX, fallbackLocalY, 0);
            final MotionEvent up = MotionEvent.obtain(now, now + 50L, MotionEvent.ACTION_UP,
                    fallbackLocalX, fallbackLocalY, 0);
            try {
                fallbackView.dispatchTouchEvent(down);
                fallbackView.dispatchTouchEvent(up);
            } finally {
                down.recycle();
                up.recycle();
            }
            return;
        }

        // The fullscreen bar comes next, after the launcher and fallback view.
        if (playerView.hitTest(playerView.fullscreenBar, localX, localY)) {
            touchHandler.reset();
            playerView.dispatchTapToView(playerView.fullscreenBar, localX, localY);
            return;
        }

        // A second chance for the extra overlay: its hitTest missed, but dispatchTapToView may
        // still accept the tap, and its boolean result decides.
        if (playerView.dispatchTapToView(playerView.extraOverlay, localX, localY)) {
            touchHandler.reset();
            return;
        }

        // The custom control path applies only when a custom view exists and car mode is off.
        // Otherwise the tap goes to the left or right controls, and failing that to a raw touch on
        // the page.
        if (playerView.customView != null && !projectedPlayer.carMode) {
            // A tap on a control while the overlay is showing resets the detector instead of
            // feeding it. Any other tap is fed to the detector, and a true result shows the
            // overlay and ends the tap.
            if (playerView.overlayActive && (playerView.hitTest(playerView.seekRow, localX, localY)
                    || playerView.hitTest(playerView.playlistScrollButton, localX, localY)
                    || playerView.hitTest(playerView.playPauseButton, localX, localY)
                    || playerView.hitTest(playerView.leftControls, localX, localY)
                    || playerView.hitTest(playerView.rightControls, localX, localY))) {
                touchHandler.reset();
            } else if (touchHandler.onTap(SystemClock.uptimeMillis(), localX, localY)) {
                playerView.showOverlay();
                return;
            }
            // While the overlay is hidden, a tap only shows it.
            if (!playerView.overlayActive) {
                playerView.showOverlay();
                return;
            }
            // The seek bar's left edge is found by summing getX up the parent chain to the root
            // layout, then adding the left padding. Example: start 40, inner width 400, localX 240
            // gives fraction 0.5, so a 600000 ms video seeks to 300000. The fraction is clamped to
            // 0–1. Auto-hide is rescheduled at 4000 ms even when the bar is disabled or the
            // duration is unknown.
            if (playerView.hitTest(playerView.seekBar, localX, localY)) {
                if (playerView.seekBar.isEnabled() && playerView.durationMs > 0L) {
                    float seekViewX = 0.0F;
                    View view = playerView.seekBar;
                    while (view != null && view != playerView.rootLayout) {
                        seekViewX += view.getX();
                        ViewParent parent = view.getParent();
                        view = parent instanceof View ? (View) parent : null;
                    }
                    // NaN when the seek bar is not inside the root layout
                    final float seekStartX = (view != playerView.rootLayout ? Float.NaN : seekViewX)
                            + playerView.seekBar.getPaddingLeft();
                    // Only the inner track between the paddings counts. A non-positive width skips
                    // the seek, which also avoids dividing by zero.
                    final int seekWidth = playerView.seekBar.getWidth()
                            - playerView.seekBar.getPaddingLeft()
                            - playerView.seekBar.getPaddingRight();
                    if (seekWidth > 0) {
                        final float fraction = Math.max(0.0F, Math.min(1.0F, (localX - seekStartX) / seekWidth));
                        playerView.seekTo(Math.round(playerView.durationMs * fraction));
                    }
                }
                playerView.scheduleAutoHide(4000L);
                return;
            }
            // A tap elsewhere on the seek row only keeps the overlay up for another 4 s.
            if (playerView.hitTest(playerView.seekRow, localX, localY)) {
                playerView.scheduleAutoHide(4000L);
                return;
            }
            // A tap on the title only shows the overlay.
            if (playerView.hitTest(playerView.titleText, localX, localY)) {
                playerView.showOverlay();
                return;
            }
            // A tap on empty overlay space that no control accepts hides the overlay. Otherwise
            // auto-hide is rescheduled at 10 s while the play/pause button is visible and at 4 s
            // when it is not.
            if (!playerView.dispatchTapToView(playerView.playPauseButton, localX, localY)
                    && !playerView.dispatchTapToView(playerView.playlistScrollButton, localX, localY)
                    && !playerView.dispatchTapToView(playerView.leftControls, localX, localY)
                    && !playerView.dispatchTapToView(playerView.rightControls, localX, localY)) {
                playerView.hideOverlay();
                return;
            }
            if (playerView.customView != null) {
                final View playPause = playerView.playPauseButton;
                playerView.scheduleAutoHide(
                        playPause == null || playPause.getVisibility() != View.VISIBLE ? 4000L : 10000L);
            }
        } else if (!playerView.dispatchTapToView(playerView.leftControls, localX, localY)
                && !playerView.dispatchTapToView(playerView.rightControls, localX, localY)) {
            // The target is the root layout in car mode when a custom view exists, and the active
            // WebView in all other cases. The tap must land inside the target's half-open bounds,
            // from 0 up to but not including its width and height.
            final long now = SystemClock.uptimeMillis();
            final View target = (projectedPlayer.carMode && playerView.customView != null)
                    ? playerView.rootLayout : playerView.getActiveWebView();
            final float targetLocalX = localX - target.getX();
            final float targetLocalY = localY - target.getY();
            if (!(targetLocalX < 0.0F) && !(targetLocalY < 0.0F)
                    && !(targetLocalX >= target.getWidth()) && !(targetLocalY >= target.getHeight())) {
                final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                        targetLocalX, targetLocalY, 0);
                final MotionEvent up = MotionEvent.obtain(now, now + 50L, MotionEvent.ACTION_UP,
                        targetLocalX, targetLocalY, 0);
                down.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                up.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                target.dispatchTouchEvent(down);
                target.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                // After the page touch, the active helper's scheduleInjection is called when a
                // helper exists.
                if (playerView.getActiveHelper() != null) {
                    playerView.getActiveHelper().scheduleInjection();
                }
                // In car mode the overlay is shown after every page tap. Otherwise, with a custom
                // view, auto-hide uses the same 10 s / 4 s rule as the control path.
                if (projectedPlayer.carMode) {
                    playerView.showOverlay();
                    return;
                }
                if (playerView.customView != null) {
                    final View playPause = playerView.playPauseButton;
                    playerView.scheduleAutoHide(
                            playPause == null || playPause.getVisibility() != View.VISIBLE ? 4000L : 10000L);
                }
            }
        }
    }

    /**
     * Walks layers much like onClick, and any claiming layer ends the fling: bridge deselect,
     * guidance dismiss cancel, mini-player collapse, preview, launcher or fallback view, native
     * overlay, divider drag, active maps touch. Only in car mode does the page get a fling, at a
     * quarter of the reported values with the sign flipped. Example: x = -800 gives
     * flingScroll(200, …).
     */
    @Override
    public final void onFling(float x, float y) {
        BrowserController playerView = projected.playerView;
        if (playerView == null) {
            return;
        }
        // Clears any in-progress touch state before the fling is interpreted.
        playerView.resetTouchState();

        // Check for bubble drag first
        final FollowingDistanceBubble bridge = playerView.playerBridge;
        if (bridge != null && bridge.deselect()) {
            return;
        }

        final QrSplitLayout qrSplitLayout = playerView.youtubeController;
        if (qrSplitLayout != null) {
            // cancelDismiss reports whether it did anything, and true consumes the fling.
            if (qrSplitLayout.toolbar.cancelDismiss()) return;
            final CaviBubbleView miniPlayer = qrSplitLayout.playerView;
            if (miniPlayer != null && miniPlayer.collapse()) {
                return;
            }
        }

        // Ignore fling while the preview is playing
        final QrSplitLayout previewLayout = playerView.youtubeController;
        if (previewLayout != null && previewLayout.previewLayer != null) {
            return;
        }

        // The launcher and fallback views ignore flings entirely.
        if (playerView.fallbackView != null || playerView.embeddedPlayer != null) return;
        // Ignore fling if bubble handled it
        final LayoutOwner nativeOverlay = playerView.nativeOverlay;
        if (nativeOverlay != null && nativeOverlay.flingBy(x, y)) return;

        final QrSplitLayout dragLayout = playerView.youtubeController;
        if (dragLayout != null && dragLayout.dividerDragging) return;

        // --- Check MapsPanelView for fling on GridView ---
        if (dragLayout != null) {
            final MapsPanelView mapsPanel = dragLayout.mapsPanel;
            // An active synthetic touch or an open scroll overlay makes the fling just cancel the
            // maps touch sequence.
            if (mapsPanel != null && (mapsPanel.touchActive || mapsPanel.scrollOverlay != null)) {
                mapsPanel.cancelTouchSequence(false);
                return;
            }
        }

        if (playerView.state.carMode) {
            playerView.webView.flingScroll(Math.round(-x / 4.0F), Math.round(-y / 4.0F));
        }
    }

    /**
     * The strip holds at most three actions: the dpad-mode title action (dpad mode, not car mode),
     * the settings icon running code 7 (dpad mode), and the search icon running code 8, which is
     * always present. The map strip holds only Action.PAN, which lets the host enter pan mode and
     * send scroll and fling gestures to this callback.
     */
    @Override
    public final Template onGetTemplate() {
        ActionStrip.Builder stripBuilder = new ActionStrip.Builder();
        if (CarViewPrefs.isCarDpadMode(getCarContext()) && !projected.carMode) {
            stripBuilder.addAction(new Action.Builder()
                    .setTitle(getString(R.string.dpad_mode_active))
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_playlist_scroll)).build())
                    .setOnClickListener(new ActionListener(this, 1))
                    .build());
        }
        if (CarViewPrefs.isCarDpadMode(getCarContext())) {
            stripBuilder.addAction(createIconAction(R.drawable.ic_settings,
                    new PendingAction(this, 7)));
        }
        ActionStrip actionStrip = stripBuilder
                .addAction(createIconAction(R.drawable.ic_search,
                        new PendingAction(this, 8))).build();

        ActionStrip mapStrip = new ActionStrip.Builder()
                .addAction(Action.PAN)
                .build();

        return new NavigationTemplate.Builder()
                .setActionStrip(actionStrip)
                .setMapActionStrip(mapStrip)
                .build();
    }

    /**
     * Early exits: no player view, a playing preview, divider drag, a transition, a missing root
     * or page view, and the launcher or fallback view. After those, a focus on the maps web view
     * becomes a synthetic pinch, and any other focus steps the page's zoom.
     */
    @Override
    public final void onScale(final float focusX, final float focusY, final float scaleFactor) {
        final BrowserController playerView = projected.playerView;
        if (playerView == null) {
            return;
        }
        // Captured up front; it is removed and reposted around each scale event at the end of this
        // method.
        final ZoomRunnable zoomRunnable = playerView.zoomRunnable;
        final BrowserController2 projectedPlayer = playerView.state;
        playerView.touchHandler.reset();
        final QrSplitLayout qrSplitLayout = playerView.youtubeController;

        // Ignore scale if preview is playing
        if (qrSplitLayout != null && qrSplitLayout.previewLayer != null) return;

        if (qrSplitLayout == null || qrSplitLayout.dividerDragging || playerView.transitioning
                || playerView.rootLayout == null || playerView.youtubeView == null
                || playerView.fallbackView != null || playerView.embeddedPlayer != null) {
            return;
        }

        // --- MapsPanelView Scale Handling ---
        final MapsPanelView mapsPanel = qrSplitLayout.mapsPanel;
        if (mapsPanel != null) {
            final Rect qrSplitBounds = new Rect();
            qrSplitLayout.mapsPanel.getDrawingRect(qrSplitBounds);
            qrSplitLayout.offsetDescendantRectToMyCoords(qrSplitLayout.mapsPanel, qrSplitBounds);

            final MapsPanelView mapsPanelView = qrSplitLayout.mapsPanel;
            // Negative focus values are kept unchanged so the test below can tell an unknown focus
            // from a real one.
            float gridLocalX = focusX < 0.0F ? focusX : focusX - qrSplitBounds.left;
            float gridLocalY = focusY < 0.0F ? focusY : focusY - qrSplitBounds.top;

            final View targetWebView = mapsPanelView.webView;
            final Rect webViewRect = mapsPanelView.rectRelativeToSelf(targetWebView);

            // A negative focus means no usable position; fall back to the current interaction state
            boolean focusOnTargetWebView = gridLocalX < 0.0F
                    ? mapsPanelView.touchActive || mapsPanelView.scrollOverlay != null
                    : webViewRect.contains((int) gridLocalX, (int) gridLocalY);

            // Once the focus is on the maps web view the gesture is always consumed. An open
            // scroll overlay blocks it. Otherwise any sequence is cancelled and touchActive is
            // set, and a pinch is synthesized only with no geo prompt and a finite, positive scale
            // factor other than 1.
            if (mapsPanelView.attached && focusOnTargetWebView) {
                if (mapsPanelView.scrollOverlay != null) {
                    return;
                }

                mapsPanelView.cancelTouchSequence(true);
                mapsPanelView.touchActive = true;
                if (mapsPanelView.geoPromptView == null && Float.isFinite(scaleFactor)
                        && !(scaleFactor <= 0.0F) && scaleFactor != 1.0F) {
                    // An unknown focus uses the view's centre. X is clamped to [2, width-2] and Y
                    // to [0, height-1]. The start span is half the distance to the nearer side
                    // edge, kept between 1 and dp(40). Example: width 1000, pageX 60 gives min(60,
                    // 939)/2 = 30.
                    final float rawX = gridLocalX < 0.0F ? targetWebView.getWidth() / 2.0F : gridLocalX - webViewRect.left;
                    final float rawY = gridLocalY < 0.0F ? targetWebView.getHeight() / 2.0F : gridLocalY - webViewRect.top;
                    final float pageX = Math.max(2.0F, Math.min(targetWebView.getWidth() - 2, rawX));
                    final float pageY = Math.max(0.0F, Math.min(targetWebView.getHeight() - 1, rawY));
                    final float startSpan = Math.max(1.0F,
                            Math.min(mapsPanelView.dp(40), Math.min(pageX, targetWebView.getWidth() - pageX - 1.0F) / 2.0F));
                    final long now = SystemClock.uptimeMillis();
                    // Synthesize a two-finger pinch around the focus point
                    mapsPanelView.dispatchMultiTouch(now, now, MotionEvent.ACTION_DOWN, pageX, pageY, startSpan, 1);
                    final long pointerDownTime = now + 1L;
                    mapsPanelView.dispatchMultiTouch(now, pointerDownTime,
                            MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                            pageX, pageY, startSpan, 2);
                    // The scale factor is clamped to 0.5–2 before scaling the span. Example:
                    // factor 1.5 with start 30 ends at 45, and the six moves step 32.5, 35, 37.5,
                    // 40, 42.5, 45. A factor of 3 is treated as 2.
                    final float endSpan = Math.max(0.5F, Math.min(2.0F, scaleFactor)) * startSpan;
                    for (int step = 1; step <= 6; step++) {
                        mapsPanelView.dispatchMultiTouch(now, pointerDownTime + step * 16, MotionEvent.ACTION_MOVE,
                                pageX, pageY, (endSpan - startSpan) * step / 6.0F + startSpan, 2);
                    }
                    // The last move is at now+97, so the pointer release at now+114 and the final
                    // UP at now+115 come after it in time.
                    mapsPanelView.dispatchMultiTouch(now, now + 114L,
                            MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                            pageX, pageY, endSpan, 2);
                    mapsPanelView.dispatchMultiTouch(now, now + 115L, MotionEvent.ACTION_UP, pageX, pageY, endSpan, 1);
                    return;
                }
                return;
            }
        }

        // --- Main Content Area Handling ---
        final Rect rootLayoutRect = new Rect();
        // The content view's rect is brought into split-layout coordinates so the host focus can
        // be compared with it. Only the X range is checked.
        final QrSplitLayout youtubeController = playerView.youtubeController;
        final View layoutContentView = youtubeController.contentView;

        layoutContentView.getDrawingRect(rootLayoutRect);
        youtubeController.offsetDescendantRectToMyCoords(layoutContentView, rootLayoutRect);

        // Exit if focus is outside rootLayout bounds
        if (focusX >= 0.0F && (focusX < rootLayoutRect.left || focusX >= rootLayoutRect.right)) {
            return;
        }

        // The focus becomes local to the content view. Negative values are kept unchanged, the
        // same as for the maps panel.
        final float zoomFocusX = focusX >= 0.0F ? focusX - rootLayoutRect.left : focusX;
        final float zoomFocusY = focusY >= 0.0F ? focusY - rootLayoutRect.top : focusY;

        if (!Float.isFinite(scaleFactor) || scaleFactor <= 0.0F || scaleFactor == 1.0F) {
            return;
        }

        // Scale events more than 180 ms apart, or the first one ever (negative timestamp), restart
        // the count. Zooming then starts from the second event of a burst. Example: events at 0,
        // 100, 250 ms count 1, 2, 3, so the first is skipped. An event at 500 ms is 250 ms after
        // the last, so it resets to 1 and does not zoom outside car mode.
        final TimestampedCount tracker = playerView.scrollState;
        final long now = SystemClock.uptimeMillis();
        final long lastTimestamp = tracker.timestampMillis;
        if (lastTimestamp < 0L || now - lastTimestamp > 180L) {
            tracker.count = 0;
        }
        tracker.timestampMillis = now;
        final boolean scaleJustStarted = ++tracker.count > 1;

        // Removing and reposting the runnable means it runs once, 180 ms after the last scale
        // event of a burst. It gets the focus stored just before.
        projectedPlayer.mainHandler.removeCallbacks(zoomRunnable);
        playerView.zoomFocusX = zoomFocusX;
        playerView.zoomFocusY = zoomFocusY;
        if (scaleJustStarted || projectedPlayer.carMode) {
            // Factors between 0.98 and 1.02 change nothing, and each event applies at most one
            // WebView zoom step in either direction.
            if (scaleFactor > 1.02F) {
                playerView.getActiveWebView().zoomIn();
            }
            if (scaleFactor < 0.98F) {
                playerView.getActiveWebView().zoomOut();
            }
        }
        projectedPlayer.mainHandler.postDelayed(zoomRunnable, 180L);
    }

    /**
     * Priority: bridge drag, guidance-bubble drag, mini-player move, preview, launcher or
     * bookmarks scroll, native overlay drag, divider drag, maps scroll overlay, maps synthetic
     * drag. Then car-mode page scroll, horizontal scrubbing, or vertical page scripts. Each
     * claiming branch returns.
     */
    @Override
    public final void onScroll(float scrollX, float scrollY) {
        final BrowserController playerView = projected.playerView;
        if (playerView == null) return;

        playerView.resetTouchState();
        playerView.touchHandler.reset();

        final FollowingDistanceBubble bridge = playerView.playerBridge;
        if (bridge != null && bridge.dragBy(scrollX, scrollY)) return;

        final QrSplitLayout qrSplitLayout = playerView.youtubeController;
        if (qrSplitLayout != null) {
            final GuidanceBubbleView offsetView = qrSplitLayout.toolbar;
            final DeferredRunnable dismissRunnable = offsetView.dismissRunnable;

            // Handle bubble dragging
            if (offsetView.active && offsetView.getVisibility() == View.VISIBLE) {
                if (!Float.isFinite(scrollX) || !Float.isFinite(scrollY)) {
                    return;
                }
                final float newX = offsetView.getX() - scrollX;
                final float newY = offsetView.getY() - scrollY;
                offsetView.setX(Math.max(offsetView.minX, Math.min(offsetView.maxX, newX)));
                offsetView.setY(Math.max(offsetView.minY, Math.min(offsetView.maxY, newY)));

                // Reset auto-dismiss timer after drag
                offsetView.removeCallbacks(dismissRunnable);
                offsetView.postDelayed(dismissRunnable, 2000L);
                return;
            }
            final CaviBubbleView miniPlayer = qrSplitLayout.playerView;
            // moveBy returning true means the mini player took the scroll.
            if (miniPlayer != null && miniPlayer.moveBy(scrollX, scrollY)) {
                return;
            }
        }

        // Ignore scroll if preview is playing
        final QrSplitLayout previewLayout = playerView.youtubeController;
        if (previewLayout != null && previewLayout.previewLayer != null) {
            return;
        }

        // Launcher and bookmarks views use only the vertical component, scrolled smoothly.
        final HomeLauncherView launcherView = playerView.embeddedPlayer;
        if (launcherView != null) {
            launcherView.scrollView.smoothScrollBy(0, Math.round(scrollY));
            return;
        }
        final BookmarksView fallbackView = playerView.fallbackView;
        if (fallbackView != null) {
            fallbackView.scrollView.smoothScrollBy(0, Math.round(scrollY));
            return;
        }
        final LayoutOwner nativeOverlay = playerView.nativeOverlay;
        if (nativeOverlay != null && nativeOverlay.dragBy(scrollX, scrollY))
            return;

        // --- If the QR panel is being dragged, let it handle the scroll ---
        final QrSplitLayout dragLayout = playerView.youtubeController;
        if (dragLayout != null) {
            // The split fraction moves by the scroll as a share of the content width, with the
            // sign flipped when the panel is on the left. Example: width 1000, ratio 0.4, scrollX
            // 100 gives 0.5, or 0.3 with the panel on the left. dragEndAction is reposted so it
            // runs 180 ms after the last scroll.
            final DispatchRunnable3 zoomResetRunnable = dragLayout.dragEndAction;
            final PreviewLayout qrPanelRef = dragLayout.splitLayout;
            if (dragLayout.dividerDragging && dragLayout.qrPanel.getVisibility() == View.VISIBLE && dragLayout.previewLayer == null) {
                if (!Float.isFinite(scrollX)) return;
                if (qrPanelRef.contentWidth() <= 0) return;
                final float currentOffset = qrPanelRef.splitRatio();
                final float scroll = dragLayout.panelOnLeft ? -scrollX : scrollX;
                dragLayout.setFraction(scroll / qrPanelRef.contentWidth() + currentOffset);
                dragLayout.removeCallbacks(zoomResetRunnable);
                dragLayout.postDelayed(zoomResetRunnable, 180L);
                return;
            }
        }

        // --- MapsPanelView Scroll Handling ---
        final QrSplitLayout mapsLayout = playerView.youtubeController;
        if (mapsLayout != null && mapsLayout.mapsPanel != null) {
            final MapsPanelView mapsPanel = mapsLayout.mapsPanel;
            final YoutubeActionTask2 pageScrollRunnable = mapsPanel.touchTimeout;
            final View effectiveWebViewForScroll = mapsPanel.webView;

            // Priority 1: ScrollView overlay
            if (mapsPanel.scrollOverlay != null && mapsPanel.attached && !mapsPanel.destroyed) {
                if (Float.isFinite(scrollY)) {
                    mapsPanel.scrollOverlay.scrollBy(0, Math.round(scrollY));
                }
                return;
            }

            // Priority 2: synthesized drag on the page
            if (mapsPanel.touchActive && mapsPanel.attached) {
                if (mapsPanel.geoPromptView != null || !Float.isFinite(scrollX) || !Float.isFinite(scrollY) || (scrollX == 0.0F && scrollY == 0.0F)) {
                    return;
                }
                if (!mapsPanel.touchDown) {
                    mapsPanel.touchDown = true;
                    mapsPanel.touchDownTime = SystemClock.uptimeMillis();
                    final float startX = Math.max(0.0F, Math.min(effectiveWebViewForScroll.getWidth() - 1, mapsPanel.touchStartX));
                    mapsPanel.touchOriginX = startX;
                    mapsPanel.touchLastX = startX;
                    final float startY = Math.max(0.0F, Math.min(effectiveWebViewForScroll.getHeight() - 1, mapsPanel.touchStartY));
                    mapsPanel.touchOriginY = startY;
                    mapsPanel.touchLastY = startY;
                    final long now = mapsPanel.touchDownTime;
                    mapsPanel.sendTouch(now, now, MotionEvent.ACTION_DOWN, mapsPanel.touchLastX, startY);
                }

                mapsPanel.touchLastX = Math.max(0.0F, Math.min(effectiveWebViewForScroll.getWidth() - 1, mapsPanel.touchLastX - scrollX));
                mapsPanel.touchLastY = Math.max(0.0F, Math.min(effectiveWebViewForScroll.getHeight() - 1, mapsPanel.touchLastY - scrollY));
                mapsPanel.sendTouch(mapsPanel.touchDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, mapsPanel.touchLastX, mapsPanel.touchLastY);
                mapsPanel.removeCallbacks(pageScrollRunnable);
                mapsPanel.postDelayed(pageScrollRunnable, 180L);
                return;
            }
        }

        // Everything below needs the page WebView; without one, the scroll is dropped.
        if (playerView.youtubeView == null) return;

        // In car mode the page WebView scrolls directly by the rounded distance.
        if (playerView.state.carMode) {
            playerView.webView.scrollBy(Math.round(scrollX), Math.round(scrollY));
            return;
        }

        // A swipe counts as horizontal when |dx| is at least dp(24) and more than three times
        // |dy|. Example: dx -90, dy 20 passes if dp(24) is at most 90. Everything else goes to the
        // vertical scripts.
        final float absScrollX = Math.abs(scrollX);
        final float absScrollY = Math.abs(scrollY);
        if (absScrollX >= playerView.dp(24) && absScrollX > absScrollY * 3.0F) {
            // Mostly horizontal swipe: scrub through the video
            int timelineWidth = 0;
            // The timeline is the seek bar while the overlay shows it, and otherwise the root
            // width. A width of 0 makes the horizontal swipe do nothing.
            final View seekBar = playerView.seekBar;
            if (playerView.overlayActive && seekBar != null && seekBar.getVisibility() == View.VISIBLE) {
                timelineWidth = playerView.seekBar.getWidth();
            } else {
                final View rootLayout = playerView.rootLayout;
                if (rootLayout != null) {
                    timelineWidth = rootLayout.getWidth();
                }
            }
            if (timelineWidth > 0) {
                if (playerView.customView != null && playerView.overlayActive) {
                    final View timelineSeekBar = playerView.seekBar;
                    if (timelineSeekBar != null && timelineSeekBar.isEnabled()
                            && playerView.seekBar.getVisibility() == View.VISIBLE) {
                        final long durationMs = playerView.durationMs;
                        if (durationMs > 0L) {
                            // The offset is the swipe's share of the timeline times the duration.
                            // Example: scrollX -100, width 1000, duration 600000 gives +60000 ms
                            // from positionMs.
                            final long delta = Math.round((double) -scrollX / timelineWidth * durationMs);
                            playerView.seekTo(playerView.positionMs + delta);
                            playerView.scheduleAutoHide(4000L);
                            return;
                        }
                    }
                }
                // Without usable custom controls, the script seeks the page's video element by a
                // fraction of its duration, clamped to [0, duration], and returns -1 without a
                // video. Locale.US keeps '.' as the decimal separator in %f, and the null callback
                // discards the result.
                playerView.youtubeView.evaluateJavascript(String.format(Locale.US,
                        "(function(fraction) {\n  var video = document.querySelector('video');\n  if (!video || !isFinite(video.duration) || video.duration <= 0) return -1;\n  video.currentTime = Math.max(0, Math.min(video.duration,\n    video.currentTime + video.duration * fraction));\n  return video.currentTime;\n})(%f)\n",
                        (double) (-scrollX / timelineWidth)), null);
                return;
            }
        } else {
            final WebView playerWebView = playerView.youtubeView;
            // With playlist scrolling enabled, the script scrolls only the best candidate
            // container, vertically; dx is ignored. The other script scrolls the candidate by dx
            // and dy and also the document's scrolling element. In both, candidates whose left
            // edge lies past 45% of the viewport rank first, then those with more overflow.
            if (playerView.playlistScrollEnabled) {
                if (playerWebView != null) {
                    playerWebView.evaluateJavascript(String.format(Locale.US,
                            "(function(dx, dy) {\n  function visible(element) {\n    var rect = element.getBoundingClientRect();\n    return (rect.width > 0) && (rect.height > 0) &&\n      (rect.bottom > 0) && (rect.top < innerHeight);\n  }\n\n  function scrollable(element) {\n    var style = getComputedStyle(element);\n    return visible(element) &&\n      (element.scrollHeight > element.clientHeight + 8) &&\n      (style.display !== 'none') && (style.visibility !== 'hidden') &&\n      (style.overflowY !== 'hidden');\n  }\n\n  var candidates = Array.from(document.querySelectorAll(\n    'ytm-playlist-panel-renderer,' +\n    'ytd-playlist-panel-renderer,' +\n    'ytm-single-column-watch-next-results-renderer,' +\n    'ytm-watch-next-secondary-results-renderer,' +\n    'ytm-item-section-renderer,' +\n    'ytm-section-list-renderer,' +\n    'ytd-watch-next-secondary-results-renderer,' +\n    '#playlist,#related,#secondary,#items,#contents,' +\n    '[role=\"main\"],main,body,html,*'\n  )).filter(scrollable);\n  candidates.sort(function(a, b) {\n    var ar = a.getBoundingClientRect();\n    var br = b.getBoundingClientRect();\n    var as = (ar.left > innerWidth * 0.45 ? 100000 : 0) +\n      a.scrollHeight - a.clientHeight;\n    var bs = (br.left > innerWidth * 0.45 ? 100000 : 0) +\n      b.scrollHeight - b.clientHeight;\n    return bs - as;\n  });\n  var target = candidates[0] || document.scrollingElement ||\n    document.documentElement;\n  // Scroll exactly one container. Scrolling the document as well caused\n  // the video column to move together with the playlist panel.\n  target.scrollBy(0, dy);\n})(%f, %f)\n",
                            Float.valueOf(scrollX), Float.valueOf(scrollY)), null);
                }
            } else if (playerWebView != null) {
                playerWebView.evaluateJavascript(String.format(Locale.US,
                        "(function(dx, dy) {\n  function visible(element) {\n    var rect = element.getBoundingClientRect();\n    return (rect.width > 0) && (rect.height > 0) &&\n      (rect.bottom > 0) && (rect.top < innerHeight);\n  }\n\n  function scrollable(element) {\n    var style = getComputedStyle(element);\n    return visible(element) &&\n      (element.scrollHeight > element.clientHeight + 8) &&\n      (style.display !== 'none') && (style.visibility !== 'hidden') &&\n      (style.overflowY !== 'hidden');\n  }\n\n  var candidates = Array.from(document.querySelectorAll(\n    'ytm-playlist-panel-renderer,' +\n    'ytd-playlist-panel-renderer,' +\n    'ytm-single-column-watch-next-results-renderer,' +\n    'ytm-watch-next-secondary-results-renderer,' +\n    'ytm-item-section-renderer,' +\n    'ytm-section-list-renderer,' +\n    'ytd-watch-next-secondary-results-renderer,' +\n    '#playlist,#related,#secondary,#items,#contents,' +\n    '[role=\"main\"],main,body,html,*'\n  )).filter(scrollable);\n  candidates.sort(function(a, b) {\n    var ar = a.getBoundingClientRect();\n    var br = b.getBoundingClientRect();\n    var as = (ar.left > innerWidth * 0.45 ? 100000 : 0) +\n      a.scrollHeight - a.clientHeight;\n    var bs = (br.left > innerWidth * 0.45 ? 100000 : 0) +\n      b.scrollHeight - b.clientHeight;\n    return bs - as;\n  });\n  var target = candidates[0] || document.scrollingElement ||\n    document.documentElement;\n  target.scrollBy(dx, dy);\n  if ((target !== document.scrollingElement) && document.scrollingElement) {\n    document.scrollingElement.scrollBy(dx, dy);\n  }\n})(%f, %f)\n",
                        Float.valueOf(scrollX), Float.valueOf(scrollY)), null);
            }
        }
    }

    /**
     * Null or empty areas are stored as null, and other areas are copied, so later changes to the
     * host's Rect do not reach the layout. The overlays are then relaid out against the new area.
     */
    @Override
    public final void onStableAreaChanged(Rect stableArea) {
        final BrowserController2 projectedPlayer = projected;
        final SurfaceAreas mutex = projectedPlayer.mutex;
        Rect area;
        if (stableArea != null && !stableArea.isEmpty()) {
            area = new Rect(stableArea);
        } else {
            area = null;
        }
        mutex.stableArea = area;
        final BrowserController playerView = projectedPlayer.playerView;
        if (playerView != null) {
            playerView.layoutOverlays();
        }
    }

    @Override
    public final void onSurfaceAvailable(SurfaceContainer container) {
        connectMediaSession();
        container.getWidth();
        container.getHeight();
        container.getDpi();
        this.surfaceContainer = container;
        final BrowserController2 player = projected;
        final Context context = player.context;
        final boolean viable = container.getSurface() != null && container.getSurface().isValid()
                && container.getWidth() > 0 && container.getHeight() > 0;
        if (viable) {
            final BrowserController playerView = player.playerView;
            if (playerView != null && playerView.youtubeController != null) {
                playerView.youtubeController.endDrag();
            }
            final SurfaceContainer previousContainer = player.surfaceContainer;
            // Detaching first stops the display from rendering into the previous surface before it
            // is switched.
            if (previousContainer != null && previousContainer.getSurface() != container.getSurface()) {
                final VirtualDisplay oldDisplay = player.virtualDisplay;
                if (oldDisplay != null) oldDisplay.setSurface(null);
            }
            player.surfaceContainer = container;
            // Reuse path: the native overlay collapses, the display takes the new size and
            // surface, the overlays are relaid out, and autoPlay follows projectionActive.
            if (player.virtualDisplay != null) {
                final BrowserController overlayView = player.playerView;
                if (overlayView != null && overlayView.nativeOverlay != null) {
                    overlayView.nativeOverlay.setExpanded(false);
                }
                player.virtualDisplay.resize(container.getWidth(), container.getHeight(), container.getDpi());
                player.virtualDisplay.setSurface(container.getSurface());
                final BrowserController layoutView = player.playerView;
                if (layoutView != null) {
                    layoutView.layoutOverlays();
                }
                final BrowserController currentView = player.playerView;
                if (currentView != null) {
                    final QrSplitLayout layout = currentView.youtubeController;
                    if (layout != null) {
                        final boolean autoPlay = layout.autoPlay = player.projectionActive;
                        final CaviBubbleView miniPlayer = layout.playerView;
                        if (miniPlayer != null) {
                            // Notify PlayerView of change in autoPlay
                            miniPlayer.setEnabledState(autoPlay);
                        }
                    }
                }
            } else if ((player.virtualDisplay = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                    .createVirtualDisplay("CarView projected browser", container.getWidth(), container.getHeight(),
                            container.getDpi(), container.getSurface(),
                            DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION)) != null) {
                (player.playerView = new BrowserController(player, context,
                        player.virtualDisplay.getDisplay())).show();
                // A newly created player syncs autoPlay from projectionActive the same way the
                // reuse path does.
                final QrSplitLayout layout = player.playerView.youtubeController;
                if (layout != null) {
                    final boolean autoPlay = layout.autoPlay = player.projectionActive;
                    final CaviBubbleView miniPlayer = layout.playerView;
                    if (miniPlayer != null) {
                        // Notify PlayerView of change in autoPlay
                        miniPlayer.setEnabledState(autoPlay);
                    }
                }
            }
        }
        updateBackCallback();
        mainHandler.post(new PendingAction(this, 3));
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceContainer container) {
        final BrowserController2 projected = this.projected;
        final SurfaceContainer previousContainer = projected.surfaceContainer;
        if (previousContainer != null && previousContainer.getSurface() == container.getSurface()) {
            final SessionStore session = projected.projectionSession;
            if (session != null) {
                session.close();
            }
            final BrowserController playerView = projected.playerView;
            if (playerView != null && playerView.youtubeController != null) {
                playerView.youtubeController.endDrag();
            }
            projected.surfaceContainer = null;
            final BrowserController currentView = projected.playerView;
            if (currentView != null && currentView.youtubeController != null) {
                currentView.youtubeController.autoPlay = false;
                if (currentView.youtubeController.playerView != null) {
                    // Notify PlayerView of change in autoPlay
                    currentView.youtubeController.playerView.setEnabledState(false);
                }
            }

            if (!projected.active || !projected.fullscreenActive) {
                final VirtualDisplay virtualDisplay = projected.virtualDisplay;
                if (virtualDisplay != null) {
                    virtualDisplay.setSurface(null);
                }
            }
        }
        // This screen's own field is cleared under the same surface-identity rule, independent of
        // the player's container.
        if (surfaceContainer != null && surfaceContainer.getSurface() == container.getSurface()) {
            surfaceContainer = null;
        }
    }

    /**
     * Same storage rule as the stable area: null or empty becomes null and other areas are copied.
     * The overlays are then relaid out.
     */
    @Override
    public final void onVisibleAreaChanged(Rect visibleArea) {
        final BrowserController2 projectedPlayer = projected;
        final SurfaceAreas mutex = projectedPlayer.mutex;
        Rect area;
        if (visibleArea != null && !visibleArea.isEmpty()) {
            area = new Rect(visibleArea);
        } else {
            area = null;
        }
        mutex.visibleArea = area;
        final BrowserController playerView = projectedPlayer.playerView;
        if (playerView != null) {
            playerView.layoutOverlays();
        }
    }

    /**
     * The localized lookup goes through the car context; positionLabel, qualityLabel and
     * onGetTemplate use it.
     */
    public final String getString(int key) {
        return AndroidUtil.getLocalizedString(getCarContext(), key);
    }

    /**
     * Playback counts as resumed when this screen, or a PlaylistScreen on top, is at least
     * STARTED. The stack is checked for emptiness before getTop. When resumed, projection is
     * enabled and the last session resumed; otherwise the voice session is released.
     */
    public final void syncPlayback() {
        if (destroyed) return;
        final ScreenManager sm = getCarContext().getCarService(ScreenManager.class);
        final Screen top = sm.getScreenStack().isEmpty() ? null : sm.getTop();
        final boolean resumed = getLifecycle().getCurrentState()
                .compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0
                || (top instanceof PlaylistScreen
                && top.getLifecycle().getCurrentState()
                .compareTo(androidx.lifecycle.Lifecycle.State.STARTED) >= 0);
        projected.setProjectionState(resumed);
        if (resumed) {
            projected.resumeLastSession();
        } else {
            voiceController.releaseSession();
        }
    }

    static {
        // The order must match MEDIA_ACTION_NAMES, because the two arrays are read by the same
        // index.
        int[] iArr = new int[]{R.string.media_action_previous, R.string.media_action_next, R.string.media_action_voice_search, R.string.media_action_rewind, R.string.media_action_fast_forward, R.string.media_action_none};
        MEDIA_ACTION_LABELS = iArr;
    }

}
