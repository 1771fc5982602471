/*
 * Hosts the launcher UI in a FrameLayout and swaps its single child among an error screen, an
 * on-car prompt, the pane layout (DuoLauncherLayout) and a dashboard, depending on
 * KeyUtils.isSimpleMode, carMode, setup and permission state. onResume and onPause drive the
 * lifecycle; refresh re-decides which screen to show. The generation counter and the
 * pendingRequest flag work together so that any step that changes mode can supersede outstanding
 * work. destroy must be called to remove the Shizuku, LauncherState, AutoRestoreState and
 * AppServices listeners added in the constructor.
 */
package com.garlalio.internal;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import rikka.shizuku.Shizuku;

import java.util.function.BiConsumer;

public final class LauncherView extends FrameLayout {
    /**
     * Bound to the main looper; destroy clears everything posted here, so resumeTask cannot run on
     * a torn-down view.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;
    public final boolean carMode;
    public final Runnable onExit;

    /**
     * Shared connection state. This view registers with it when panes are shown and releases it on
     * pause, in dashboard mode, on the on-car prompt and on destroy.
     */
    public final AutoRestoreState connectionManager;

    /**
     * Null whenever panes are not shown; every path that sets it to null destroys the old instance
     * first.
     */
    public DuoLauncherLayout playerController;

    public LauncherTask options;
    public DashboardController dashboardController;

    public DashboardView dashboardView;

    /**
     * True while a screen request is outstanding; refresh returns early while it is set. The
     * pause, mode-change, permission and on-car paths clear it together with bumping generation.
     */
    public boolean pendingRequest;

    public boolean resumed;

    /**
     * Request counter: a request captures ++generation and is current only while the two still
     * match, so any later increment cancels it.
     */
    public int generation;

    public final ViewActionTask connectionListener = new ViewActionTask(this, 0);
    public final ViewActionTask stallTask = new ViewActionTask(this, 2);

    /**
     * Set while the on-car prompt is shown. It stops showOnCarScreen from rebuilding the prompt,
     * and refresh re-registers with connectionManager when it clears the flag.
     */
    public boolean onCarShown;

    public boolean active;

    public BiConsumer resultListener;

    /**
     * Holds the KeyUtils.isSimpleMode result seen at the last onResume; refresh compares it with
     * the current value to detect a mode switch.
     */
    public boolean wasScreenOn;
    /**
     * Posted 3 s after resume and removed on pause and destroy.
     */
    public final ScheduledTask resumeTask = new ScheduledTask(this, 12);

    /**
     * Shizuku binder-received, binder-dead and permission-result callbacks; the same instances are
     * passed to the remove calls in destroy.
     */
    public final ClickDispatcher lifecycleCallback = new ClickDispatcher(this, 1);
    public final PairingStateListener activityCallback = new PairingStateListener(this, 1);
    public final ViewActionRunner visibilityCallback = new ViewActionRunner(this, 1);

    public boolean destroyed;

    public LauncherView(Context context, boolean isCar, Runnable onExit) {
        // Children use AndroidUtil.localizedContext through getContext(), while the raw context
        // field is what DuoLauncherLayout and DashboardView receive as their second argument.
        super(AndroidUtil.localizedContext(context));
        this.context = context;
        this.carMode = isCar;
        this.onExit = onExit;
        // Each registration here has a matching removal in destroy.
        LauncherState.addListener(stallTask);
        connectionManager = AutoRestoreState.getInstance(context);
        connectionManager.stateListeners.add(connectionListener);
        AppServices.getInstance(context).addListener(connectionListener);
        setBackgroundColor(0xFF080F19);
        // Captures the padding as it stands before any insets arrive and hands it to
        // InsetsPaddingListener.
        int padLeft = getPaddingLeft();
        int padTop = getPaddingTop();
        int padRight = getPaddingRight();
        int padBottom = getPaddingBottom();
        setOnApplyWindowInsetsListener(new InsetsPaddingListener(padLeft, padTop, padRight, padBottom, 0));
        Shizuku.addBinderReceivedListener(lifecycleCallback);
        Shizuku.addBinderDeadListener(activityCallback);
        Shizuku.addRequestPermissionResultListener(visibilityCallback);
    }


    // Idempotent cleanup.
    public final void destroy() {
        // The flag also makes later refresh calls return at once and stops onResume after its exit
        // check.
        if (destroyed) return;
        destroyed = true;
        LauncherState.removeListener(stallTask);

        // Invalidate any pending request.
        generation++;

        connectionManager.stateListeners.remove(connectionListener);
        AppServices.getInstance(getContext()).removeListener(connectionListener);
        connectionManager.release(this);
        Shizuku.removeBinderReceivedListener(lifecycleCallback);
        Shizuku.removeBinderDeadListener(activityCallback);
        Shizuku.removeRequestPermissionResultListener(visibilityCallback);

        // Passing null removes every pending Runnable and message on this handler, including
        // resumeTask.
        mainHandler.removeCallbacksAndMessages(null);

        if (playerController != null) playerController.destroy();
        if (dashboardController != null) dashboardController.release();
        // Only car mode binds the widget in onResume, so only car mode unbinds it here.
        if (carMode) {
            AppServices.getInstance(getContext()).setWidgetBound(this, false);
        }
    }


    public final boolean isMediaActive() {
        return playerController != null && playerController.closeOverlay();
    }

    /**
     * Tears this view down and runs the exit callback when the launcher is no longer enabled.
     *
     * @return true if the view was closed
     */
    public final boolean handleExitIfNeeded() {
        // Returns at once while the launcher stays enabled; otherwise it tears the view down,
        // drops the children and then runs onExit.
        if (LauncherState.isLauncherEnabled(getContext())) return false;
        destroy();
        removeAllViews();
        onExit.run();
        return true;
    }

    /**
     * Feeds a swipe to the player's GestureTracker: clockwise goes to handleForward, otherwise to
     * handleBackward. A rejected swipe resets the gesture at once. Returns false when there is no
     * player or no tracker.
     */
    public final boolean dispatchSwipe(float durationMs, float sweepDeg, boolean isClockwise) {
        DuoLauncherLayout playerController = this.playerController;
        if (playerController != null) {
            GestureResetTask resetTask = playerController.resetTask;
            Handler handler = playerController.mainHandler;
            GestureTracker tracker = playerController.gestureTracker;
            boolean handled;
            if (tracker == null) {
                handled = false;
            } else {
                if (isClockwise) {
                    handled = tracker.handleForward(durationMs, sweepDeg);
                } else {
                    handled = tracker.handleBackward(durationMs, sweepDeg);
                }
                if (!handled) {
                    playerController.resetGesture();
                } else {
                    // Removing before posting keeps a single reset pending, so steady swiping
                    // keeps pushing the reset to 1800 ms after the latest accepted swipe.
                    handler.removeCallbacks(resetTask);
                    handler.postDelayed(resetTask, 1800L);
                }
            }
            if (handled) return true;
        }

        return false;
    }

    /**
     * Undoes onResume: in car mode it turns off the assistant and interaction, it pauses the
     * dashboard, releases the connection and cancels resumeTask.
     */
    public final void onPause() {
        if (carMode) DiagnosticsReporter.addBreadcrumb("launcher", "CAR_PAUSE");
        else DiagnosticsReporter.addBreadcrumb("launcher", "PHONE_PAUSE");
        resumed = false;
        if (carMode && playerController != null) playerController.setAssistantEnabled(false);
        if (dashboardController != null) dashboardController.pause();
        connectionManager.release(this);
        if (carMode && playerController != null) playerController.setInteractive(false);
        mainHandler.removeCallbacks(resumeTask);
        // An outstanding request is superseded by bumping generation, so a stale request cannot
        // complete after the pause.
        if (pendingRequest) {
            generation++;
            pendingRequest = false;
        }
    }

    public final boolean needsSetup() {
        // Car mode and simple mode never need phone setup; in other cases AppServices decides.
        if (carMode || KeyUtils.isSimpleMode(getContext())) return false;
        return AppServices.getInstance(getContext()).isSetupRequired();
    }

    public final boolean hasPermissions() {
        AppServices services = AppServices.getInstance(getContext());
        // Below API 29 permission is never considered granted, whatever AppServices reports; from
        // API 29 on, any one of the grant, the override flag, a live connection or the ADB shell
        // UID is enough.
        if (Build.VERSION.SDK_INT < 29) return false;
        return services.isPermissionGranted() || services.permissionOverride
                || connectionManager.isConnected()
                || DebugEnvironment.isAdbShellUid();
    }


    /**
     * Chooses what to show, in priority order: exit if the launcher was disabled; the on-car
     * prompt when setup is needed; nothing while paused; a full onResume if simple mode flipped;
     * nothing in simple mode; a plain AppServices refresh when a live player still has permission;
     * the error screen without permission; otherwise a new player request. The exit and setup
     * checks run even when the view is paused.
     */
    public final void refresh() {

        if (destroyed) return;

        if (handleExitIfNeeded()) return;

        if (needsSetup()) {
            showOnCarScreen();
            return;
        }

        if (!resumed) return;

        // Leaving the on-car prompt registers again with connectionManager, which showOnCarScreen
        // had released.
        if (onCarShown) {
            onCarShown = false;
            connectionManager.register(this);
        }

        if (wasScreenOn != KeyUtils.isSimpleMode(getContext())) {
            onResume();
            return;
        }

        if (KeyUtils.isSimpleMode(getContext())) return;

        if (playerController != null && !playerController.destroyed && hasPermissions()) {
            AppServices.getInstance(getContext()).refresh();
            return;
        }

        // Drop a player that was destroyed or has lost its permission.
        if (playerController != null
                && (playerController.destroyed
                || !playerController.displayState.isPermissionGranted()
                && !playerController.displayState.permissionOverride)) {
            playerController.destroy();
            playerController = null;
        }

        // Error path: any outstanding request is superseded and the player destroyed before the
        // message screen is built.
        if (!hasPermissions()) {
            generation++;
            pendingRequest = false;
            if (playerController != null) {
                playerController.destroy();
                playerController = null;
            }
            removeAllViews(); // clear any prior error screen before rendering a fresh one
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            int pad = Math.round(16 * getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);

            TextView error = new TextView(getContext());
            // Message precedence: API below 29 first, then a car that was never paired, then
            // whatever status connectionManager reports.
            error.setText(Build.VERSION.SDK_INT < 29 ? R.string.launcher_android_required :
                    carMode && !connectionManager.isPaired()
                            ? R.string.launcher_phone_setup
                            : connectionManager.getStatusMessageRes());
            error.setTextSize(18);
            error.setTextColor(0xFFBCEAFF);
            error.setGravity(Gravity.CENTER);
            layout.addView(error);

            Button btnRetry = new Button(getContext());
            btnRetry.setText(carMode ? R.string.launcher_retry : R.string.launcher_connection_title);
            btnRetry.setOnClickListener(new ActionClickListener3(this, 1));
            // Below API 29 the retry button is shown but disabled, because hasPermissions is
            // always false there.
            btnRetry.setEnabled(Build.VERSION.SDK_INT >= 29);
            layout.addView(btnRetry);

            // The options button appears only on the phone, and only when an options task was
            // supplied.
            if (!carMode && options != null) {
                Button btnOptions = new Button(getContext());
                btnOptions.setText(R.string.launcher_options);
                btnOptions.setOnClickListener(new ActionClickListener3(this, 2));
                layout.addView(btnOptions);
            }

            ScrollView scroll = new ScrollView(getContext());
            scroll.setFillViewport(true);
            scroll.addView(layout);
            addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return;
        }

        // Only one request may be outstanding, and a live player needs none.
        if (pendingRequest) return;

        if (playerController != null && !playerController.destroyed) return;

        // Marks the request outstanding and passes the new generation number to DismissHandler,
        // which then runs straight away on the calling thread.
        pendingRequest = true;
        final int gen = ++generation;
        getContext();
        final Runnable dispatchActivate = new DismissHandler(this, gen, 7);
        Handler sharedHandler = DeviceIds.mainHandler;
        dispatchActivate.run();
    }

    /**
     * Moves the dragged pane divider to the given point.
     *
     * @return true if a divider drag is in progress
     */
    public final boolean dispatchScroll(float clickX, float clickY) {
        if (playerController != null && playerController.helpMode) {
            // A move is made only while a visible handle is being dragged, no overlay is open and
            // the quick panel is hidden; if any of these fails, the call returns false.
            if (!playerController.destroyed && playerController.draggingHandle
                    && playerController.draggedHandle != null && playerController.overlay == null
                    && playerController.quickPanel.getVisibility() != View.VISIBLE
                    && playerController.draggedHandle.getVisibility() == View.VISIBLE) {
                // Non-finite coordinates move nothing, but the call still returns true.
                if (Float.isFinite(clickX) && Float.isFinite(clickY)) {
                    int idx = playerController.draggedHandle.index;
                    PaneGridLayout paneGrid = playerController.paneGrid;
                    int[][] cells = paneGrid.computeCells(paneGrid.getWidth(),
                            playerController.paneGrid.getHeight()).borders;
                    // A handle index past the computed borders has no cell and reports no drag.
                    if (idx >= cells.length) {
                        return false;
                    }
                    // When isAllowedTransition holds, the handle moves along x using elements 0
                    // and 2 of its cell; otherwise it moves along y using elements 1 and 3.
                    // Example: cell {10, 20, 110, 220} gives center 60 on x or 120 on y, and a
                    // click at y 100 sets offset 120 - 100 = 20.
                    int vertical = Futures.isAllowedTransition(playerController.layoutMode, idx) ? 1 : 0;
                    int start = vertical ^ 1;
                    int[] cell = cells[idx];
                    // Center of the cell along the drag axis
                    float center = (cell[start] + cell[start + 2]) / 2.0F;
                    playerController.handleDragging = true;
                    playerController.draggedHandle.setOffset(center - (vertical == 0 ? clickY : clickX));
                    playerController.mainHandler.removeCallbacks(playerController.hideToolbarTask);
                    // hideToolbarTask is pushed back 180 ms on each move, so it fires only once
                    // movement pauses.
                    playerController.mainHandler.postDelayed(playerController.hideToolbarTask, 180L);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Car-screen scroll or fling (VirtualDisplayScreen): moves the speed bubble that is in move
     * mode. Returns false when no bubble is being moved.
     */
    public final boolean handleScroll(float dx, float dy, boolean fling) {
        LayoutOwner bubble = playerController == null ? null : playerController.movingBubble;
        if (bubble == null) return false;
        // A fling hands the deltas to flingBy and a drag to dragBy; the bubble's return value
        // becomes the result.
        return fling ? bubble.flingBy(dx, dy) : bubble.dragBy(dx, dy);
    }

    /** Car-screen scroll of the open overlay page; false when no page is open. */
    public final boolean scrollList(float dx, float dy) {
        if (playerController == null || playerController.overlayScroll == null) return false;
        // Only the vertical delta is used, rounded to whole pixels; horizontal movement is
        // ignored.
        playerController.overlayScroll.smoothScrollBy(0, Math.round(dy));
        return true;
    }

    /**
     * Order: the exit and destroyed checks, then marking resumed and detecting a simple-mode
     * switch, then scheduling resumeTask, then either the dashboard branch or the panes branch.
     */
    public final void onResume() {
        if (handleExitIfNeeded()) return;
        if (destroyed) return;
        if (carMode) DiagnosticsReporter.addBreadcrumb("launcher", "CAR_RESUME");
        else DiagnosticsReporter.addBreadcrumb("launcher", "PHONE_RESUME");
        resumed = true;
        boolean screenOn = KeyUtils.isSimpleMode(getContext());
        if (wasScreenOn != screenOn) { // mode changed: drop any pending request
            generation++;
            pendingRequest = false;
        }
        wasScreenOn = screenOn;

        // resumeTask is rescheduled 3 s out here, and again at the end of the panes branch.
        mainHandler.removeCallbacks(resumeTask);
        mainHandler.postDelayed(resumeTask, 3000);
        if (KeyUtils.isSimpleMode(getContext())) {
            connectionManager.release(this);
            // Dashboard mode → release the player
            if (playerController != null) {
                playerController.destroy();
                playerController = null;
            }
            if (carMode) AppServices.getInstance(getContext()).setWidgetBound(this, false);
            // Dashboard choice: an existing controller is resumed; on the phone one is built at
            // once; in the car the request path guarded by pendingRequest is used.
            if (dashboardController != null) {
                dashboardController.resume();
            } else if (!carMode) {
                showDashboard();
            } else if (!pendingRequest) {
                pendingRequest = true;
                int gen = ++generation;
                getContext();
                Handler sharedHandler = DeviceIds.mainHandler;
                if (!destroyed && resumed && gen == generation && KeyUtils.isSimpleMode(getContext())) {
                    pendingRequest = false;
                    showDashboard();
                }
            }
        } else {
            // Leaving the dashboard → release it
            if (dashboardController != null) {
                dashboardController.release();
                dashboardController = null;
                dashboardView = null;
                removeAllViews();
            }
            // Car mode binds the widget and never shows the setup prompt; on the phone the prompt
            // replaces the panes when setup is needed, and registration is skipped.
            if (carMode) {
                AppServices.getInstance(getContext()).setWidgetBound(this, true);
            } else if (needsSetup()) {
                showOnCarScreen();
                return;
            }
            connectionManager.register(this);
            refresh();
            // The assistant and interaction flags are set only after refresh, which may have
            // dropped the player.
            if (playerController != null) playerController.setAssistantEnabled(true);
            if (carMode && playerController != null) playerController.setInteractive(true);
            mainHandler.removeCallbacks(resumeTask);
            mainHandler.postDelayed(resumeTask, 3000);
        }
    }

    /**
     * Always supersedes any request, destroys the player and releases the connection, even when
     * the prompt is already shown; the onCarShown check only prevents rebuilding the views.
     */
    public final void showOnCarScreen() {
        generation++;
        pendingRequest = false;
        if (playerController != null) {
            playerController.destroy();
            playerController = null;
        }
        connectionManager.release(this);
        if (onCarShown) return;
        onCarShown = true;
        removeAllViews();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        title.setText(R.string.launcher_on_car);
        title.setTextSize(20);
        title.setTextColor(0xFFBCEAFF);
        title.setGravity(Gravity.CENTER);
        layout.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button settings = new Button(getContext());
        settings.setText(R.string.launcher_connection_title);
        settings.setAllCaps(false);
        settings.setOnClickListener(new ActionClickListener3(this, 0));
        layout.addView(settings, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(getContext());
        scroll.setFillViewport(true);
        scroll.addView(layout);
        addView(scroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Advanced mode: replaces all children with the pane layout. */
    public final void showPanes() {
        // Clearing the flag keeps a later refresh from taking the prompt-exit registration step.
        onCarShown = false;
        removeAllViews();
        playerController = new DuoLauncherLayout(getContext(), this.context);
        playerController.optionsAction = options;
        addView(playerController, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void showDashboard() {
        onCarShown = false;
        removeAllViews();
        Object controllerState = DashboardController.sharedState;
        // The single header action depends on the mode: the car gets a back action on the
        // controller, and the phone gets a setup action routed through this view.
        dashboardController = new DashboardController(getContext(), carMode, new ViewActionTask(this, 3));
        TaggedRunnable action = carMode
                ? new TaggedRunnable(R.drawable.ic_back,
                R.string.duo_back, new DelayedActionTask(dashboardController, 3))
                : new TaggedRunnable(R.drawable.ic_settings,
                R.string.duo_open_setup, new ViewActionTask(this, 1));
        dashboardView = new DashboardView(getContext(), this.context,
                "duo_launcher_dashboard", dashboardController, new TaggedRunnable[]{action});
        addView(dashboardView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dashboardController.resume();
        if (carMode) {
        Handler sharedHandler = DeviceIds.mainHandler;
        }
    }

}
