/*
 * Builds a car-screen launcher view and answers commands that reach it from static entry points. A
 * power banner sits above a content frame that holds a dashboard, an optional playback overlay, a
 * quick-apps panel with its toggle button, and a PaneGridLayout with three AppLauncherView panes
 * and their dividers. Layout state (layoutMode 0–6, hiddenPane, singlePane, divider ratios and
 * tileOrder) lives in fields and is mirrored to SharedPreferences; most changes update the fields,
 * write the prefs, then call refreshPanes. Settings pages are built by openOverlayPage, which
 * first calls resetOverlay, and are removed by closeOverlay. refreshState and refreshPaneState
 * read AppServices to start or release each pane's display.
 */
package com.garlalio.youtube;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garlalio.internal.ActionClickListener;
import com.garlalio.internal.ActionConsumer;
import com.garlalio.internal.ActionTask;
import com.garlalio.internal.AppGridLayout;
import com.garlalio.internal.AppLauncherView;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.AppSearchFilter;
import com.garlalio.internal.AppServices;
import com.garlalio.internal.BackgroundTask;
import com.garlalio.internal.LayoutOwner;
import com.garlalio.internal.ButtonClickListener3;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.CarEditText;
import com.garlalio.internal.CarViewHelpers3;
import com.garlalio.internal.CaviBubbleView;
import com.garlalio.internal.CleanupRunnable;
import com.garlalio.internal.ClickAction;
import com.garlalio.internal.DashboardView;
import com.garlalio.internal.DelayedTask3;
import com.garlalio.internal.DiagnosticsStore;
import com.garlalio.internal.DialogButtonListener;
import com.garlalio.internal.DialogShowListener;
import com.garlalio.internal.DispatchRunnable5;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.DividerSeekBarView;
import com.garlalio.internal.EditorActionHandler;
import com.garlalio.internal.FavoriteLongClickListener;
import com.garlalio.internal.FilterPredicate;
import com.garlalio.internal.FocusHelper;
import com.garlalio.internal.GroupUpdateTask;
import com.garlalio.internal.GestureResetTask;
import com.garlalio.internal.GestureTracker;
import com.garlalio.internal.LauncherTask;
import com.garlalio.internal.LayoutPreviewView;
import com.garlalio.internal.MathUtil;
import com.garlalio.internal.PaneDragController;
import com.garlalio.internal.PaneGridLayout;
import com.garlalio.internal.PaneTask;
import com.garlalio.internal.PlaybackOverlayView;
import com.garlalio.internal.PrefToggleConsumer;
import com.garlalio.internal.PrefsChangeRouter;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ResponsiveGridView;
import com.garlalio.internal.ScreenRefreshTask;
import com.garlalio.internal.ServiceInfo2;
import com.garlalio.internal.ShareState;
import com.garlalio.internal.SwitchStateConsumer;
import com.garlalio.internal.TaggedRunnable;
import com.garlalio.internal.TextChangedListener;
import com.garlalio.internal.ThreePaneLayoutAction;
import com.garlalio.internal.ToggleListener;
import com.garlalio.internal.UiActionRunnable;
import com.garlalio.internal.UiActionTask;
import com.garlalio.internal.Futures;
import com.garlalio.internal.VoiceSearchController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

// Car-screen launcher that shows up to three app panes, with overlay pages for
// layout, speed bubble and quick-app settings.
public final class DuoLauncherLayout extends LinearLayout {
    /**
     * Holds the most recently constructed layout. The constructor destroys the previous holder
     * before replacing it, and the static methods reach the launcher only through this reference.
     * Because it is weak, it does not by itself keep a discarded layout reachable, so every static
     * caller checks for null before use.
     */
    public static WeakReference<DuoLauncherLayout> currentInstance = new WeakReference<>(null);

    /**
     * The activity context, kept apart from the view context. It is used for the search dialog,
     * the voice tools, the voice-assistant pref checks, and the instanceof test that chooses the
     * car input path in showAppSearch.
     */
    public final Context hostContext;
    /**
     * Runs the move-hint fade and removal tasks and the gesture reset task. destroy removes every
     * pending callback on it with removeCallbacksAndMessages(null).
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AppServices displayState;
    public final SharedPreferences prefs;
    /**
     * Indexed by a fixed slot 0..2. A pane's on-screen position comes from tileOrder, and its
     * displayed group comes from getPaneGroup, not from this index.
     */
    public final AppLauncherView[] panes = new AppLauncherView[3];
    public final TextView powerBanner;
    public final FrameLayout contentFrame;
    public final DashboardView dashboard;
    public final PlaybackOverlayView duoOverlay;
    public final ScrollView quickPanel;
    public final LinearLayout quickPanelContent;
    public final ImageButton quickButton;
    public final DiagnosticsStore tileOrder;
    public final PaneGridLayout paneGrid;
    /**
     * Set once at construction from CarViewPrefs.findDuoEntry. It decides whether duoOverlay
     * exists and which content description the quick button gets.
     */
    public final boolean duoAvailable;
    /**
     * Non-null only while an overlay page is open. These fields are set by openOverlayPage and
     * cleared by resetOverlay and closeOverlay.
     */
    public LinearLayout detailLayout;
    public ScrollView overlayScroll;
    /**
     * The full-frame page container. A null value means no overlay page is shown, and
     * dispatchTouchEvent relies on that to allow help-mode pane selection.
     */
    public FrameLayout overlay;
    public AppGridLayout openPanel;
    /**
     * Volatile because the static entry points read these flags when deciding whether to act.
     */
    public volatile boolean destroyed;
    public volatile boolean connected;
    public boolean sourceReady;
    public VoiceSearchController hintBubble;
    public ILauncherDisplay display;
    public LauncherTask optionsAction;
    public Runnable exitAction;
    public CaviBubbleView floatingButton;
    public boolean assistantEnabled = true;
    /**
     * Ranges 0..6. Modes 0 and 1 show two panes and skip hiddenPane, mode 6 shows only singlePane,
     * and modes 2 to 5 show all three panes (see isPaneVisible).
     */
    public int layoutMode;
    /**
     * The slot left out in modes 0 and 1, clamped to 0..2 on load.
     */
    public int hiddenPane;
    /**
     * The slot shown in mode 6, clamped to 0..2 on load, with a default of 1.
     */
    public int singlePane;
    public AppLauncherView focusedPane;
    public AppLauncherView speedPane;
    public BiConsumer searchHandler;
    public AlertDialog searchDialog;
    public DividerSeekBarView draggedHandle;
    public boolean draggingHandle;
    public LayoutOwner movingBubble;
    public TextView moveHint;
    public boolean helpMode;
    /**
     * Divider fractions for the current layoutMode. They are stored per mode under
     * "ratio_first_v3_<mode>" and "ratio_second_v3_<mode>", and loadRatios must run after every
     * layoutMode change.
     */
    public float ratioFirst;
    public float ratioSecond;
    /**
     * True while a divider drag is in progress. endDragging saves the ratios only when this is
     * set. It is separate from draggingHandle, which only marks which divider is selected in help
     * mode.
     */
    public boolean handleDragging;
    public boolean interactive;
    // The car touchpad's circular swipes (LauncherView.dispatchSwipe) and the task that ends one.
    public final GestureTracker gestureTracker = new GestureTracker(this);
    public final GestureResetTask resetTask = new GestureResetTask(this);
    /**
     * Created during field initialization with this passed in, so it exists before the constructor
     * body runs.
     */
    public final PaneDragController dragController = new PaneDragController(this);

    public DuoLauncherLayout(Context context, Context activityContext) {
        super(context);
        hostContext = activityContext;
        // A second launcher replaces the first. The old one is destroyed, and each of its panes
        // shows the other-screen message behind a visible overlay with the retry button hidden.
        DuoLauncherLayout old = currentInstance.get();
        if (old != null) {
            old.destroy();
            for (AppLauncherView pane : old.panes) {
                pane.statusText.setText(com.nghien.carviewapp.duodirect.auto.R.string.launcher_other_screen);
                pane.retryButton.setVisibility(View.GONE);
                pane.overlay.setVisibility(View.VISIBLE);
            }
        }
        currentInstance = new WeakReference<>(this);
        displayState = AppServices.getInstance(context);
        prefs = context.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE);
        // First run means none of the layout keys exist. The first-run block below writes
        // hidden_pane_v3 and tile_order, so every later construction sees this as false.
        boolean firstRun = !prefs.contains("setup_complete")
                && !prefs.contains("focused_layout_v2")
                && !prefs.contains("layout_mode_v3")
                && !prefs.contains("hidden_pane_v3")
                && !prefs.contains("tile_order")
                && !prefs.contains("app_0")
                && !prefs.contains("app_1")
                && !prefs.contains("app_2");
        // Migrates the older boolean key when the v3 key is absent. focused_layout_v2 true gives
        // mode 4, false gives mode 2, and a missing key gives mode 0. A stored v3 value always
        // wins.
        layoutMode = prefs.getInt("layout_mode_v3", prefs.contains("focused_layout_v2")
                ? (prefs.getBoolean("focused_layout_v2", false) ? 4 : 2)
                : 0);
        // Any out-of-range stored mode falls back to 0, matching the clamp in setLayoutMode.
        if (layoutMode < 0 || layoutMode >= 7) layoutMode = 0;
        hiddenPane = Math.max(0, Math.min(2, prefs.getInt("hidden_pane_v3", 0)));
        singlePane = Math.max(0, Math.min(2, prefs.getInt("single_pane", 1)));
        loadRatios();
        // A missing tile_order means the identity order, with slot 0 first.
        tileOrder = new DiagnosticsStore(prefs.getString("tile_order", "0,1,2"));
        paneGrid = new PaneGridLayout(this, context);
        setOrientation(VERTICAL);
        setKeepScreenOn(true);
        setPadding(0, 0, 0, 0);
        setBackgroundColor(0xFF080F19);

        powerBanner = makeLabel(15, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_power_unavailable));
        powerBanner.setPadding(dp(12), dp(8), dp(12), dp(8));
        powerBanner.setBackgroundColor(0xFF48341B);
        powerBanner.setVisibility(View.GONE);
        addView(powerBanner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentFrame = new FrameLayout(context);
        dashboard = new DashboardView(
                context,
                activityContext,
                "duo_launcher_dashboard",
                paneGrid,
                new TaggedRunnable(
                        com.nghien.carviewapp.duodirect.auto.R.drawable.ic_launcher_quick_apps,
                        com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_groups,
                        new UiActionRunnable(this, 13)),
                new TaggedRunnable(
                        com.nghien.carviewapp.duodirect.auto.R.drawable.ic_settings,
                        com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_settings,
                        new UiActionRunnable(this, 0)));
        contentFrame.addView(dashboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        duoAvailable = CarViewPrefs.findDuoEntry(context) != null;
        duoOverlay = duoAvailable ? new PlaybackOverlayView(context, activityContext, ShareState.holder) : null;
        if (duoOverlay != null) contentFrame.addView(duoOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // The panes must exist before the first-run block, because that block reads
        // panes[2].component.
        for (int i = 0; i < panes.length; i++) {
            panes[i] = new AppLauncherView(this, i);
            paneGrid.addView(panes[i]);
        }
        // On first run, when the duo entry exists and slot 2 has a resolved component, slot 1 is
        // hidden and tileOrder.swap(0, 2) runs. When slot 2 has no component, slot 2 is hidden and
        // tileOrder.swap(0, 1) runs. Otherwise only the defaults are written.
        if (firstRun) {
            if (CarViewPrefs.findDuoEntry(context) != null && panes[2].component != null) {
                hiddenPane = 1;
                tileOrder.swap(0, 2);
            } else if (panes[2].component == null) {
                hiddenPane = 2;
                tileOrder.swap(0, 1);
            }
            // Saving right away ensures the first-run test above fails on the next construction,
            // even if setup is never completed.
            prefs.edit()
                    .putInt("hidden_pane_v3", hiddenPane)
                    .putString("tile_order", tileOrder.serialize())
                    .apply();
        }
        quickPanel = new ScrollView(context);
        quickPanel.setVerticalScrollBarEnabled(false);
        GradientDrawable menuBg = new GradientDrawable();
        menuBg.setColor(0xF2182433);
        menuBg.setCornerRadius(dp(18));
        menuBg.setStroke(dp(1), 0xFF33465A);
        quickPanel.setBackground(menuBg);
        quickPanel.setElevation(dp(10));
        quickPanel.setClipToOutline(true);
        quickPanelContent = new LinearLayout(context);
        quickPanelContent.setOrientation(VERTICAL);
        quickPanelContent.setGravity(Gravity.CENTER_VERTICAL);
        quickPanelContent.setPadding(dp(8), dp(8), dp(8), dp(8));
        quickPanel.addView(quickPanelContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quickPanel.setVisibility(View.GONE);
        // The quick panel floats 8dp from the start edge inside contentFrame, is 208dp wide and
        // vertically centred, and starts hidden. setQuickVisible swaps it with quickButton.
        FrameLayout.LayoutParams quickMenuParams = new FrameLayout.LayoutParams(dp(208), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        quickMenuParams.setMarginStart(dp(8));
        quickMenuParams.topMargin = quickMenuParams.bottomMargin = dp(8);
        contentFrame.addView(quickPanel, quickMenuParams);
        quickButton = new ImageButton(context);
        quickButton.setImageResource(com.nghien.carviewapp.duodirect.auto.R.drawable.ic_launcher_quick_apps);
        quickButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        quickButton.setOnClickListener(new ActionClickListener(this, 6));
        quickButton.setContentDescription(getContext().getString(duoAvailable
                ? com.nghien.carviewapp.duodirect.auto.R.string.duo_home_title
                : com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_title));
        quickButton.setPadding(dp(13), dp(13), dp(13), dp(13));
        quickButton.setMinimumWidth(0);
        quickButton.setMinimumHeight(0);
        styleCard(quickButton, false, true);
        // The 4dp inset on each side makes the 48dp button draw a 40dp rounded card while keeping
        // the full 48dp touch area.
        quickButton.setBackground(new InsetDrawable(quickButton.getBackground(), dp(4)));
        FrameLayout.LayoutParams quickButtonParams = new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL);
        quickButtonParams.setMarginStart(dp(4));
        contentFrame.addView(quickButton, quickButtonParams);
        // The quick menu checks isPaneVisible for each pane, so it is built only after the panes
        // and layout fields are set.
        rebuildQuickMenu();

        DividerSeekBarView[] dividerHolder = paneGrid.dividers;
        // Dividers are added after the panes, so they come later in the grid's child order and
        // draw on top of the panes.
        for (DividerSeekBarView handle : dividerHolder) paneGrid.addView(handle);
        refreshPanes();

        // displayListener and prefsListener are field initializers, so they are already non-null
        // here. destroy removes both registrations.
        displayState.addListener(displayListener);
        updateCarTools();
        CarViewPrefs.getCarviewPreferences(context).registerOnSharedPreferenceChangeListener(prefsListener);
        displayState.refresh();
        // Until setup_complete is stored, the setup page covers the panes and closeOverlay refuses
        // to remove it.
        if (prefs.getBoolean("setup_complete", false)) refreshState();
        else showSetup();
    }

    /**
     * Requires a live, non-destroyed instance with the assistant enabled that is attached, shown,
     * and whose window is visible.
     */
    public static boolean isLauncherVisible() {
        DuoLauncherLayout current = currentInstance.get();
        return current != null && !current.destroyed
                && current.assistantEnabled && current.isAttachedToWindow() && current.isShown()
                && current.getWindowVisibility() == VISIBLE;
    }

    // Applies an assistant command to the visible launcher. Returns the reply
    // text, or null when the command is not handled here.
    public static String handleAssistantCommand(VoiceCommand command) {
        DuoLauncherLayout current = currentInstance.get();
        // isLauncherVisible is checked first. It already returns false for a null instance, so
        // current can be used below.
        if (!isLauncherVisible() || !CarViewPrefs.isVoiceAssistantEnabled(current.getContext())) return null;
        // Until setup is finished, every command gets the unavailable reply instead of changing
        // the layout.
        if (!current.prefs.getBoolean("setup_complete", false)) {
            return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_duo_unavailable);
        }
        // Cases are CarCommand ordinals.
        switch (command.kind.ordinal()) {
        case 17:
            current.showLayoutSettings();
            break;
        case 18:
            current.closeOverlay();
            break;
        case 19:
            // Only the values 2 and 3 are accepted. A value of 2 selects mode 0 (two columns) and
            // 3 selects mode 2 (three columns). closeOverlay runs afterwards because setLayoutMode
            // always reopens the layout settings page.
            if (command.value != 2 && command.value != 3) {
                return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            }
            current.setLayoutMode(command.value == 2 ? 0 : 2);
            current.closeOverlay();
            break;
        // Swaps the panes in the first and last groups. When both lookups return the same pane, as
        // in single-pane mode, nothing changes.
        case 20: {
            AppLauncherView first = current.findPaneByGroup(0);
            AppLauncherView second = current.findPaneByGroup(-1);
            if (first == null || second == null || first == second) {
                return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            }
            current.tileOrder.swap(first.slot, second.slot);
            current.prefs.edit().putString("tile_order", current.tileOrder.serialize()).apply();
            current.refreshPanes();
            break;
        }
        // OPEN_APP targets the last group, and the other command kind targets the group in
        // command.value. If another visible pane already shows the package, the two panes trade
        // positions instead of loading the app twice.
        case 21:
        case 22: {
            ServiceInfo2 target = AppResolver.resolveLaunchTarget(current.getContext(), command.text);
            if (target == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_app_missing);
            int group = command.kind == CarCommand.OPEN_APP ? -1 : command.value;
            AppLauncherView pane = current.findPaneByGroup(group);
            if (pane == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            for (AppLauncherView other : current.panes) {
                if (other == pane || !current.isPaneVisible(other.slot)
                        || !target.packageName.equals(other.appInfo.packageName)) continue;
                current.tileOrder.swap(pane.slot, other.slot);
                current.prefs.edit().putString("tile_order", current.tileOrder.serialize()).apply();
                current.refreshPanes();
                return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_done);
            }
            current.assignApp(pane, target);
            break;
        }
        // Assigns two or three apps in one command. Any sub-command with value 1 or 2 makes the
        // count 3, and a negative value means the last slot. For example, {0:"a"}, {-1:"b"} gives
        // count 2 with slots 0 and 1, while {0:"a"}, {1:"b"} gives count 3 and leaves slot 2 to be
        // filled from the current panes.
        case 23: {
            int size = command.subPanes.size();
            if (current.destroyed || size < 2 || size > 3) {
                return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            }
            int count = 2;
            for (VoiceCommand assigned : command.subPanes) {
                if (assigned.value == 1 || assigned.value == 2) count = 3;
            }
            ServiceInfo2[] assignments = new ServiceInfo2[3];
            HashSet<String> seen = new HashSet<>();
            for (VoiceCommand assignment : command.subPanes) {
                int slot = assignment.value < 0 ? count - 1 : assignment.value;
                // Rejects a slot outside the count or a slot named twice. A repeated package is
                // rejected separately through the seen set.
                if (slot < 0 || slot >= count || assignments[slot] != null) {
                    return current.getContext()
                            .getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
                }
                ServiceInfo2 target = AppResolver.resolveLaunchTarget(
                        current.getContext(), assignment.text);
                if (target == null) {
                    return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_app_missing);
                }
                if (!seen.add(target.packageName)) {
                    return current.getContext().getString(
                            com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_duplicate_app);
                }
                assignments[slot] = target;
            }

            // First pass: each requested slot reuses a pane that already shows that package, so
            // its running display is kept.
            AppLauncherView[] selected = new AppLauncherView[3];
            HashSet<AppLauncherView> used = new HashSet<>();
            for (int slot = 0; slot < count; slot++) {
                if (assignments[slot] == null) continue;
                for (AppLauncherView pane : current.panes) {
                    if (assignments[slot].packageName.equals(pane.appInfo.packageName)
                            && !used.contains(pane)) {
                        selected[slot] = pane;
                        used.add(pane);
                        break;
                    }
                }
            }
            // Second pass fills all three slots. It prefers the pane currently shown at that group
            // under the old layoutMode, and otherwise takes any unused pane. selected[2] is needed
            // later as the hidden slot.
            for (int slot = 0; slot < 3; slot++) {
                if (selected[slot] != null) continue;
                AppLauncherView remembered = current.findPaneByGroup(slot);
                if (remembered != null && !used.contains(remembered)) {
                    selected[slot] = remembered;
                } else {
                    for (AppLauncherView pane : current.panes) {
                        if (!used.contains(pane)) {
                            selected[slot] = pane;
                            break;
                        }
                    }
                }
                used.add(selected[slot]);
            }
            SharedPreferences.Editor edit = current.prefs.edit();
            for (int slot = 0; slot < count; slot++) {
                ServiceInfo2 target = assignments[slot];
                if (target == null) continue;
                AppLauncherView pane = selected[slot];
                // A pane that already shows the exact component is left untouched. Others are
                // released, get the new app, show loading, and have app_<slot> and label_<slot>
                // written into the shared editor.
                if (target.component.equals(pane.appInfo.component)) continue;
                pane.lastSource = null;
                pane.dpi++;
                pane.releaseDisplay();
                pane.appInfo = assignments[slot];
                pane.updateMenuDescription();
                pane.resolveComponent();
                pane.showLoading();
                edit.putString("app_" + pane.slot, pane.appInfo.component.flattenToString())
                    .putString("label_" + pane.slot, pane.appInfo.packageName);
            }
            // For each position, the pane found at that position is swapped with selected[slot].
            // Earlier positions are settled before later ones are processed, which orders the
            // panes as selected[0], selected[1], selected[2].
            for (int slot = 0; slot < 3; slot++) {
                for (AppLauncherView pane : current.panes) {
                    if (current.tileOrder.positionOf(pane.slot) == slot) {
                        current.tileOrder.swap(pane.slot, selected[slot].slot);
                        break;
                    }
                }
            }
            current.paneGrid.clearDrag();
            // Two apps select mode 0 with selected[2] hidden, and three select mode 2. singlePane
            // becomes the first pane, and loadRatios must follow the mode change.
            current.layoutMode = count == 2 ? 0 : 2;
            current.hiddenPane = selected[2].slot;
            current.singlePane = selected[0].slot;
            current.loadRatios();
            edit.putInt("layout_mode_v3", current.layoutMode)
                .putInt("hidden_pane_v3", current.hiddenPane)
                .putInt("single_pane", current.singlePane)
                .putString("tile_order", current.tileOrder.serialize())
                .apply();
            current.refreshPanes();
            current.closeOverlay();
            // When disconnected, refreshState is expected to start the displays. When connected,
            // each visible pane is started directly because the display object has not changed.
            if (!current.connected) current.refreshState();
            else {
                for (AppLauncherView pane : current.panes) {
                    if (current.isPaneVisible(pane.slot)) pane.startDisplay();
                }
            }
            return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_done);
        }
        case 24: {
            AppLauncherView pane = current.findPaneByGroup(command.value);
            if (pane == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            // Reports the pane's group as 1-based, so group 0 is read out as pane 1.
            return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_pane_info,
                    current.getPaneGroup(pane.slot) + 1, pane.appInfo.packageName);
        }
        // Looks for the pane showing this app's own package. A visible match wins at once;
        // otherwise the last hidden match is used. showSinglePane then makes it the only pane.
        case 25: {
            AppLauncherView selected = null;
            for (AppLauncherView pane : current.panes) {
                if (current.getContext().getPackageName().equals(pane.appInfo.packageName)) {
                    if (current.isPaneVisible(pane.slot)) {
                        selected = pane;
                        break;
                    }
                    selected = pane;
                }
            }
            if (selected == null) {
                return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.cavi_choose_fullscreen_app);
            }
            current.showSinglePane(selected);
            current.closeOverlay();
            break;
        }
        // Shows a named app full screen. It reuses a pane that already has the app, preferring a
        // visible one, and otherwise loads the app into the last group's pane first.
        case 28: {
            ServiceInfo2 target = AppResolver.resolveLaunchTarget(current.getContext(), command.text);
            if (target == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_app_missing);
            AppLauncherView selected = null;
            for (AppLauncherView pane : current.panes) {
                if (target.packageName.equals(pane.appInfo.packageName)) {
                    if (current.isPaneVisible(pane.slot)) {
                        selected = pane;
                        break;
                    }
                    selected = pane;
                }
            }
            if (selected == null) {
                selected = current.findPaneByGroup(-1);
                if (selected == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
                current.assignApp(selected, target);
            }
            current.showSinglePane(selected);
            current.closeOverlay();
            break;
        }
        case 29: {
            AppLauncherView pane = current.findPaneByGroup(command.value);
            if (pane == null) return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
            current.showSinglePane(pane);
            current.closeOverlay();
            break;
        }
        case 31:
            current.setLayoutMode(0);
            current.closeOverlay();
            break;
        default:
            return null;
        }
        // Every handled case that does not return earlier ends here with the done reply.
        return current.getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.assistant_done);
    }

    /**
     * Both listeners are fields initialized before the constructor body, so the constructor can
     * register them and destroy can unregister the same instances.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 11);

    public final UiActionRunnable displayListener = new UiActionRunnable(this, 4);

    // Hands a navigation text from Google Maps or Waze to the visible pane that
    // shows that app, assigning the app to the last pane if needed.
    public static boolean postSpeedText(String text, boolean paused, String source) {
        DuoLauncherLayout current = currentInstance.get();
        // Only the sources "google maps" and "waze" are accepted. A null text, a destroyed
        // launcher, or a disabled voice assistant returns false.
        if (!isLauncherVisible() || !CarViewPrefs.isVoiceAssistantEnabled(current.hostContext)
                || (!source.equals("google maps") && !source.equals("waze"))
                || current.destroyed || text == null) {
            return false;
        }
        // Scans by code point so that supplementary-plane whitespace is also treated as blank. For
        // example, "  \t" is blank, while " a" stops at 'a'.
        boolean blank = true;
        for (int index = 0, length = text.length(); index < length;) {
            int codePoint = text.codePointAt(index);
            if (!Character.isWhitespace(codePoint)) {
                blank = false;
                break;
            }
            index += Character.charCount(codePoint);
        }
        // Blank text, text over 300 chars, or unfinished setup is rejected before any pane is
        // touched.
        if (blank || text.length() > 300 || !current.prefs.getBoolean("setup_complete", false)) return false;
        ServiceInfo2 map = AppResolver.resolveLaunchTarget(current.getContext(), source);
        if (map == null || !map.className.equals(source.equals("waze") ? "com.waze" : "com.google.android.apps.maps")) return false;
        // When disconnected, a reconnect is tried first. The method still continues when the
        // fallback source is available, even if it stays disconnected.
        if (!current.connected) {
            current.refreshState();
            if (!current.connected && !current.displayState.fallbackAvailable) return false;
        }

        // A visible pane with the map's package wins at once; otherwise the last hidden match is
        // remembered.
        AppLauncherView selected = null;
        for (AppLauncherView pane : current.panes) {
            if (!map.packageName.equals(pane.appInfo.packageName)) continue;
            if (current.isPaneVisible(pane.slot)) {
                selected = pane;
                break;
            }
            selected = pane;
        }
        // When the map app is missing or only hidden, it is assigned to the last group's pane. If
        // a hidden pane already had it, assignApp swaps that pane into position instead of loading
        // it again.
        if (selected == null) {
            selected = current.findPaneByGroup(-1);
            if (selected == null) return false;
            current.assignApp(selected, map);
        } else if (!current.isPaneVisible(selected.slot)) {
            selected = current.findPaneByGroup(-1);
            if (selected == null) return false;
            current.assignApp(selected, map);
        }

        // Searches again because assignApp may have swapped panes, ignored the call after destroy,
        // or refused a duplicate. The text is delivered only if a visible pane now shows the map.
        AppLauncherView visible = null;
        for (AppLauncherView pane : current.panes) {
            if (current.isPaneVisible(pane.slot) && map.packageName.equals(pane.appInfo.packageName)) {
                visible = pane;
                break;
            }
        }
        if (visible == null) return false;

        // The text is trimmed and stored with the paused flag and target package, dpi is
        // incremented, and the pane is then notified of the change.
        visible.lastSource = text.trim();
        visible.ready = paused;
        visible.targetPackage = map.packageName;
        visible.dpi++;
        visible.notifyDisplayChanged();
        return true;
    }

    /**
     * Loads an app into a pane, or rearranges panes when the app is already placed. lastSource is
     * cleared and dpi incremented before any early return, so those changes also happen when the
     * component is unchanged.
     */
    public final void assignApp(AppLauncherView pane, ServiceInfo2 app) {
        if (destroyed) return;
        pane.lastSource = null;
        pane.dpi++;
        if (app.component.equals(pane.appInfo.component)) {
            closeOverlay();
            return;
        }
        // When another pane holds the same package and is hidden, the two trade positions. In mode
        // 6 the other pane becomes singlePane; otherwise this pane's slot becomes hiddenPane, so
        // the app moves into view without a reload. A visible duplicate only shows a toast.
        for (AppLauncherView other : panes) {
            if (other != pane && app.packageName.equals(other.appInfo.packageName)) {
                if (!isPaneVisible(other.slot)) {
                    tileOrder.swap(pane.slot, other.slot);
                    if (layoutMode == 6) {
                        singlePane = other.slot;
                    } else {
                        hiddenPane = pane.slot;
                    }
                    prefs.edit()
                            .putInt("single_pane", singlePane)
                            .putInt("hidden_pane_v3", hiddenPane)
                            .putString("tile_order", tileOrder.serialize())
                            .apply();
                    refreshPanes();
                    closeOverlay();
                    return;
                }
                showToast(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_duplicate_app);
                return;
            }
        }
        // Releases the old display before swapping appInfo, then writes app_<slot> and
        // label_<slot>.
        pane.releaseDisplay();
        pane.appInfo = app;
        prefs.edit()
                .putString("app_" + pane.slot, app.component.flattenToString())
                .putString("label_" + pane.slot, app.packageName)
                .apply();
        pane.updateMenuDescription();
        pane.resolveComponent();
        updateSpeedBubbles();
        closeOverlay();
        pane.showLoading();
        // When disconnected, refreshState is left to start the displays once a display exists;
        // otherwise the pane starts immediately.
        if (!connected) {
            refreshState();
            return;
        }
        pane.startDisplay();
    }

    /**
     * Clears any drag, clamps the mode (for example 9 becomes 0), loads that mode's ratios, saves
     * the mode, and relayouts. It then always reopens the layout settings page, so callers that do
     * not want the page shown close it afterwards.
     */
    public final void setLayoutMode(int mode) {
        if (destroyed) return;
        paneGrid.clearDrag();
        layoutMode = mode < 0 || mode >= 7 ? 0 : mode;
        loadRatios();
        prefs.edit().putInt("layout_mode_v3", layoutMode).apply();
        refreshPanes();
        showLayoutSettings();
    }

    /**
     * Turning interaction off first stops voice, drops the move hint and ends any divider drag.
     * The speed bubbles depend on interactive, so they are updated after the flag changes.
     */
    public final void setInteractive(boolean active) {
        if (destroyed) return;
        if (!active) {
            if (hintBubble != null) hintBubble.stopVoice();
            hideMoveHint();
            endDragging();
        }
        interactive = active;
        updateSpeedBubbles();
        displayState.setClient(this, active);
        if (active) refreshState();
        // The power banner shows only while interactive and while power is reported unavailable.
        powerBanner.setVisibility(active && displayState.powerUnavailable ? VISIBLE : GONE);
    }

    public final void setAssistantEnabled(boolean enabled) {
        // A destroyed layout always ends up disabled, whatever value is passed in.
        assistantEnabled = enabled && !destroyed;
        if (floatingButton != null) floatingButton.setEnabledState(assistantEnabled);
        if (!assistantEnabled && hintBubble != null) hintBubble.stopVoice();
    }

    /**
     * Builds the saved app-groups page. The current visible apps are gathered in group order as a
     * candidate group to save.
     */
    public final void showQuickGroups() {
        if (destroyed || !prefs.getBoolean("setup_complete", false)) return;
        LinearLayout root = openOverlayPage(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_groups));
        addMenuItem(root, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_close),
                new UiActionRunnable(this, 17));
        root.addView(makeLabel(15, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_hint)));
        ArrayList<ServiceInfo2> shown = new ArrayList<>();
        // currentApps starts as an alias of shown and is replaced by an empty list if any visible
        // pane has no resolved component. In that case the save button is disabled.
        List<ServiceInfo2> currentApps = shown;
        // A pane without a resolved app makes the current set unsavable.
        collect:
        for (int group = 0; group < Futures.getCellCount(layoutMode); group++) {
            for (AppLauncherView pane : panes) {
                if (isPaneVisible(pane.slot) && getPaneGroup(pane.slot) == group) {
                    if (pane.component == null) {
                        currentApps = Collections.emptyList();
                        break collect;
                    }
                    shown.add(pane.appInfo);
                }
            }
        }
        // Each stored group is a list of apps. A row is marked selected when its components match
        // the current set, and each row has its own delete button.
        ArrayList groups = CarViewHelpers3.loadFavoriteLists(prefs, "app_groups_v1");
        View save = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_save),
                new GroupUpdateTask(this, currentApps, groups));
        save.setEnabled(!currentApps.isEmpty());
        root.addView(save, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        if (groups.isEmpty()) {
            root.addView(makeLabel(16, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_empty)));
        }
        for (Object groupObject : groups) {
            @SuppressWarnings("unchecked") List<ServiceInfo2> group = (List<ServiceInfo2>) groupObject;
            ArrayList<String> labels = new ArrayList<>();
            for (ServiceInfo2 app : group) labels.add(app.packageName);
            String title = TextUtils.join(" + ", labels);
            LinearLayout row = new LinearLayout(getContext());
            boolean selected = CarViewHelpers3.sameComponents(group, currentApps);
            row.addView(makeChoiceButton(new ActionTask(17, this, group), title, selected),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            View delete = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_delete),
                    new GroupUpdateTask(this, groups, group));
            delete.setContentDescription(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_delete)
                    + " " + title);
            row.addView(delete, new LinearLayout.LayoutParams(dp(80), dp(52)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = dp(8);
            root.addView(row, params);
        }
    }

    /**
     * Incomplete setup redirects to the setup page. Any drag is cleared first because the page
     * covers the grid.
     */
    public final void showLayoutSettings() {
        if (destroyed) return;
        if (!prefs.getBoolean("setup_complete", false)) { showSetup(); return; }
        paneGrid.clearDrag();
        LinearLayout root = openOverlayPage(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_settings));
        // Removes the title label that openOverlayPage adds. A fixed 56dp header sits above the
        // scroll view instead, whose top margin matches it, so the Done button stays visible while
        // scrolling.
        root.removeViewAt(0);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), 0, dp(16), 0);
        header.setBackgroundColor(0xFF080F19);
        header.addView(makeLabel(18, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_settings)),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        header.addView(makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_done), new UiActionRunnable(this, 17)),
                new LinearLayout.LayoutParams(dp(88), dp(48)));
        FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollParams.topMargin = dp(56);
        overlayScroll.setLayoutParams(scrollParams);
        overlay.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56), Gravity.TOP));

        // Modes 0 and 1 count as two panes, 6 as one, and the rest as three. The count tiles pass
        // these flags to their actions.
        boolean twoPane = layoutMode == 0 || layoutMode == 1;
        boolean singleLayout = layoutMode == 6;
        ViewGroup countGrid = new ResponsiveGridView(this, 3, 140);
        countGrid.addView(makeChoiceButton(new UiActionRunnable(this, 1),
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_count_one), singleLayout));
        countGrid.addView(makeChoiceButton(new DispatchRunnable5(
                this, twoPane, 5), getContext().getString(
                        com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_count_two), twoPane));
        countGrid.addView(makeChoiceButton(new ThreePaneLayoutAction(this, twoPane, singleLayout),
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_count_three),
                !twoPane && !singleLayout));
        root.addView(countGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addHeader(root, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_pick_style);
        ViewGroup grid = new ResponsiveGridView(this, 4, 150);
        // Only modes with the same cell count as the current mode are offered as styles. Each tile
        // gets a preview drawn for its mode.
        for (int mode = 0; mode < 7; mode++) {
            if (Futures.getCellCount(mode) != Futures.getCellCount(layoutMode)) continue;
            final int selected = mode;
            int labelRes;
            switch (selected) {
                case 1:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_two_rows;
                    break;
                case 2:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_three_columns;
                    break;
                case 3:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_three_rows;
                    break;
                case 4:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_focus_left;
                    break;
                case 5:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_focus_top;
                    break;
                case 6:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_single;
                    break;
                default:
                    labelRes = com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_two_columns;
                    break;
            }
            String label = getContext().getString(labelRes);
            LinearLayout tile = makeChoiceTile(new PaneTask(
                    this, selected, 0), label, selected == layoutMode);
            tile.addView(new LayoutPreviewView(this, selected), 0,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(54)));
            grid.addView(tile);
        }
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (singleLayout) {
            addHeader(root, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_choose_app);
            ViewGroup apps = new ResponsiveGridView(this, 3, 190);
            for (AppLauncherView candidate : panes) {
                String label = candidate.appInfo.packageName;
                apps.addView(makeChoiceButton(new UiActionTask(this, candidate, 0), label, candidate.slot == singlePane));
            }
            root.addView(apps, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (twoPane) {
            addHeader(root, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_pair_title);
            ViewGroup pairGrid = new ResponsiveGridView(this, 3, 190);
            // Lists the three possible pairs in a two-pane mode. hiddenSlot starts at hiddenPane,
            // so the active pair is first; for example, hiddenPane 1 gives the order 1, 2, 0. The
            // two shown panes are collected in tileOrder position order.
            for (int start = 0; start < panes.length; start++) {
                int hiddenSlot = (hiddenPane + start) % panes.length;
                AppLauncherView[] visible = new AppLauncherView[2];
                for (int order = 0, found = 0; order < panes.length; order++) {
                    for (AppLauncherView candidate : panes) {
                        if (candidate.slot == hiddenSlot || tileOrder.positionOf(candidate.slot) != order) continue;
                        visible[found++] = candidate;
                    }
                }
                String pair = getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_pair,
                        visible[0].appInfo.packageName, visible[1].appInfo.packageName);
                LinearLayout option = makeChoiceTile(new PaneTask(
                        this, hiddenSlot, 1), pair, hiddenSlot == hiddenPane);
                // The tile keeps its click action and styled background, but its title is replaced
                // by a status line and one icon-and-name row per pane.
                option.removeAllViews();
                TextView status = makeLabel(12, getContext().getString(hiddenSlot == hiddenPane
                        ? com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_pair_active
                        : com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_pair_use));
                status.setTextColor(hiddenSlot == hiddenPane ? 0xFF87DFFF : 0xFFA5B7C7);
                option.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(24)));
                for (AppLauncherView candidate : visible) {
                    LinearLayout row = new LinearLayout(getContext());
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    ImageView icon = new ImageView(getContext());
                    try {
                        // A package with no installed icon falls back to the bundled drawable
                        // instead of failing.
                        icon.setImageDrawable(getContext().getPackageManager().getApplicationIcon(candidate.appInfo.packageName));
                    } catch (PackageManager.NameNotFoundException e) {
                        icon.setImageResource(com.nghien.carviewapp.duodirect.auto.R.drawable.carview_aa);
                    }
                    row.addView(icon, new LinearLayout.LayoutParams(dp(24), dp(24)));
                    TextView name = makeLabel(14, candidate.appInfo.packageName);
                    name.setSingleLine(true);
                    name.setEllipsize(TextUtils.TruncateAt.END);
                    row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                    option.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(36)));
                }
                pairGrid.addView(option);
            }
            root.addView(pairGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        addHeader(root, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_change_apps);
        ViewGroup appGrid = new ResponsiveGridView(this, 3, 190);
        // One button per visible pane in group order, each labelled with its 1-based pane number
        // and current app.
        for (int group = 0; group < Futures.getCellCount(layoutMode); group++) {
            for (AppLauncherView candidate : panes) {
                if (!isPaneVisible(candidate.slot) || getPaneGroup(candidate.slot) != group) continue;
                String label = getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_choose_for_pane, group + 1)
                        + "\n" + candidate.appInfo.packageName;
                appGrid.addView(makeChoiceButton(new UiActionTask(this, candidate, 1), label, false));
            }
        }
        root.addView(appGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView quickHint = makeLabel(13,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_quick_hint));
        quickHint.setPadding(dp(6), dp(12), dp(6), dp(12));
        root.addView(quickHint, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup actionGrid = new ResponsiveGridView(this, 3, 180);
        actionGrid.addView(makeChoiceButton(new UiActionRunnable(
                this, 2),
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_reset), false));
        actionGrid.addView(makeChoiceButton(
                new UiActionRunnable(this, 3),
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_help), false));
        // Exit and options entries appear only when the host has set these actions.
        if (exitAction != null) {
            actionGrid.addView(makeChoiceButton(
                    exitAction,
                    getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_exit_auto), false));
        }
        if (optionsAction != null) {
            actionGrid.addView(makeChoiceButton(
                    optionsAction,
                    getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_options), false));
        }
        root.addView(actionGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The same page serves as the help page when helpMode is set, with the title and body
     * switching accordingly.
     */
    public final void showSetup() {
        if (destroyed) return;
        LinearLayout root = openOverlayPage(getContext().getString(helpMode
                ? com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_help
                : com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_setup_title));
        root.addView(makeLabel(14, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.duo_version, "1.0.0")),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView body = makeLabel(16,
                getContext().getString(helpMode
                        ? com.nghien.carviewapp.duodirect.auto.R.string.launcher_fullscreen_help
                        : com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_setup_body));
        body.setPadding(dp(6), dp(12), dp(6), dp(24));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_start), new UiActionRunnable(this, 10)),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
    }

    /**
     * Replaces any open page with a fresh scrolling page. The first child is always the title
     * label, which showLayoutSettings and showSpeedSettings remove with removeViewAt(0) to use a
     * fixed header.
     */
    public final LinearLayout openOverlayPage(String title) {
        resetOverlay();
        overlayScroll = new ScrollView(getContext());
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(VERTICAL);
        page.setPadding(dp(16), dp(12), dp(16), dp(12));
        page.addView(makeLabel(21, title), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56)));
        detailLayout = page;
        overlayScroll.addView(page);
        overlay.addView(overlayScroll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    /**
     * Saves the chosen slot before switching to mode 6, so isPaneVisible already matches only this
     * pane when refreshPanes runs.
     */
    public final void showSinglePane(AppLauncherView pane) {
        singlePane = pane.slot;
        prefs.edit().putInt("single_pane", singlePane).apply();
        setLayoutMode(6);
    }

    /**
     * speedPane is set after openOverlayPage because resetOverlay clears it.
     */
    public final void showSpeedSettings(AppLauncherView pane) {
        if (destroyed) return;
        LinearLayout root = openOverlayPage(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_section)
                + " · " + pane.appInfo.packageName);
        speedPane = pane;
        root.removeViewAt(0);
        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dp(16), 0, dp(16), 0);
        header.setBackgroundColor(0xFF080F19);
        TextView title = makeLabel(18, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_section));
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        header.addView(makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_done),
                new UiActionRunnable(this, 17)), new LinearLayout.LayoutParams(dp(88), dp(48)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = dp(56);
        overlayScroll.setLayoutParams(params);
        overlay.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56), Gravity.TOP));

        LinearLayout visibilityCard = addSettingsCard(root);
        TextView paneTitle = makeLabel(17,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_pane_title,
                        getPaneGroup(pane.slot) + 1, pane.appInfo.packageName));
        paneTitle.setTypeface(null, Typeface.BOLD);
        visibilityCard.addView(paneTitle);
        visibilityCard.addView(makeLabel(13,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_pane_hint)));
        // The switch reads as on only when the pane's own visibility pref and the global widget
        // setting are both true.
        addSwitch(visibilityCard, com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_visible_in_pane,
                pane.pane.prefs.getBoolean("speed_bubble_visible_" + pane.slot, false)
                        && CarViewPrefs.isVietmapSpeedWidgetAa(getContext()),
                new ActionConsumer(this, pane, 1));
        if (helpMode && pane.touchHandler != null) {
            addMenuItem(visibilityCard, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.move_speed_bubble),
                    new UiActionTask(this, pane, 2));
        }

        LinearLayout sourceCard = addSettingsCard(root);
        TextView sourceTitle = makeLabel(17,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_shared_title));
        sourceTitle.setTypeface(null, Typeface.BOLD);
        sourceCard.addView(sourceTitle);
        sourceCard.addView(makeLabel(13,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_visibility_help)));
        addHeader(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.speed_source_title);
        LinearLayout sourceRow = new LinearLayout(getContext());
        sourceCard.addView(sourceRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String[] values = {"vietmap", "waze", "wyn"};
        int[] titles = {com.nghien.carviewapp.duodirect.auto.R.string.speed_source_vietmap,
                com.nghien.carviewapp.duodirect.auto.R.string.speed_source_waze,
                com.nghien.carviewapp.duodirect.auto.R.string.speed_source_wyn};
        // One button per speed source. The button matching the stored source is marked selected.
        for (int index = 0; index < values.length; index++) {
            String value = values[index];
            Button option = makeChoiceButton(new ActionTask(
                    18, this, value), getContext().getString(titles[index]),
                    value.equals(CarViewPrefs.getSpeedBubbleSource(getContext())));
            option.setMinHeight(dp(64));
            LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            if (index > 0) optionParams.setMarginStart(dp(6));
            sourceRow.addView(option, optionParams);
        }
        // The extra switches depend on the stored source. Waze shows four alert toggles, while
        // "vietmap" shows road alerts plus a reload entry when the pane has a touch handler.
        String source = CarViewPrefs.getSpeedBubbleSource(getContext());
        if ("waze".equals(source)) {
            addSwitch(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.waze_cameras_enabled,
                    CarViewPrefs.isWazeCamerasEnabled(getContext()), new PrefToggleConsumer(1, this,
                            "waze_cameras_enabled"));
            addSwitch(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.waze_road_alerts_enabled,
                    CarViewPrefs.isWazeRoadAlertsEnabled(getContext()), new PrefToggleConsumer(1, this,
                            "waze_road_alerts_enabled"));
            addSwitch(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.waze_directions_enabled,
                    CarViewPrefs.isWazeDirectionsEnabled(getContext()), new PrefToggleConsumer(1, this,
                            "waze_directions_enabled"));
            addSwitch(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.waze_no_passing_enabled,
                    CarViewPrefs.isWazeNoPassingEnabled(getContext()), new PrefToggleConsumer(1, this,
                            "waze_no_passing_enabled"));
        } else if ("vietmap".equals(source)) {
            addSwitch(sourceCard, com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_road_alerts_enabled,
                    CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(getContext()), new PrefToggleConsumer(1, this,
                            "speed_bubble_road_alerts_enabled"));
            if (pane.touchHandler != null) {
                addMenuItem(sourceCard, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.reload_speed_bubble),
                        new DelayedTask3(pane.touchHandler, 0));
            }
        }
        root.addView(makeLabel(14,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_maps_speed_help)));
    }

    public final LinearLayout addSettingsCard(LinearLayout root) {
        LinearLayout card = new LinearLayout(getContext());
        card.setOrientation(VERTICAL);
        card.setPadding(dp(12), dp(12), dp(12), dp(12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF101F30);
        background.setCornerRadius(dp(16));
        background.setStroke(dp(1), 0xFF30495F);
        card.setBackground(background);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(12);
        root.addView(card, params);
        return card;
    }

    /**
     * Builds a styled switch whose state change goes through the refresh consumer and then the
     * given listener.
     */
    public final void addSwitch(LinearLayout root, int title, boolean enabled, Consumer listener) {
        Switch control = new Switch(getContext());
        control.setTextColor(0xFFFFFFFF);
        control.setTextSize(15);
        control.setShowText(false);
        control.setMinHeight(dp(64));
        control.setPadding(dp(14), dp(10), dp(14), dp(10));
        // Save is disabled so the view's state restore cannot override the checked value set here.
        control.setSaveEnabled(false);
        SwitchStateConsumer refresh = new SwitchStateConsumer(this, control, title);
        control.setChecked(enabled);
        // refresh applies the initial state by hand. The change listener is attached afterwards,
        // so setChecked here does not call the caller's listener.
        refresh.accept(enabled);
        control.setOnCheckedChangeListener(new ToggleListener(4, refresh, listener));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        root.addView(control, params);
    }

    /**
     * Kept as fields so that removeCallbacks can cancel exactly the instances that were posted.
     */
    public final UiActionRunnable fadeMoveHintTask = new UiActionRunnable(this, 8);
    public final UiActionRunnable removeMoveHintTask = new UiActionRunnable(this, 7);
    public final UiActionRunnable hideToolbarTask = new UiActionRunnable(this, 6);

    /**
     * Opens app search by the first available route. A host-supplied handler takes priority, then
     * the car activity's own input field, then a plain dialog with an EditText. dismissSearch runs
     * first so only one search is active.
     */
    public final void showAppSearch(String query, Consumer apply) {
        dismissSearch();
        if (searchHandler != null) {
            searchHandler.accept(query, apply);
            return;
        }
        if (hostContext instanceof LauncherDemoCarActivity) {
            LauncherDemoCarActivity activity = (LauncherDemoCarActivity) hostContext;
            activity.stopInputSession();
            activity.inputController = new CarEditText(activity);
            activity.inputController.setSingleLine(true);
            activity.inputController.setHint(AndroidUtil.getLocalizedString(
                    activity, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_search_apps));
            activity.inputController.setImeOptions(EditorInfo.IME_ACTION_DONE);
            activity.inputController.setText(query);
            activity.inputController.setSelection(query.length());
            activity.inputController.addTextChangedListener(new TextChangedListener(apply, 0));
            activity.inputController.setOnEditorActionListener(new EditorActionHandler(activity, 0));
            // If the car input cannot start, the session is stopped and a toast explains that
            // search is unavailable.
            try { activity.getInputManager().startInput(activity.inputController); }
            catch (RuntimeException e) {
                activity.stopInputSession();
                Toast.makeText(activity, AndroidUtil.getLocalizedString(
                                activity, com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_search_unavailable),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        }
        EditText input = new EditText(getContext());
        input.setSingleLine(true);
        input.setHint(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_search_apps);
        input.setText(query);
        input.setSelection(query.length());
        input.addTextChangedListener(new TextChangedListener(apply, 1));
        searchDialog = new AlertDialog.Builder(hostContext)
                .setTitle(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_search_apps))
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogButtonListener())
                .create();
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        input.setOnEditorActionListener(new EditorActionHandler(this, 1));
        searchDialog.setOnShowListener(new DialogShowListener(this, input, 0));
        searchDialog.show();
    }

    public final void dismissSearch() {
        if (hostContext instanceof LauncherDemoCarActivity)
            ((LauncherDemoCarActivity) hostContext).stopInputSession();
        if (searchDialog != null) { searchDialog.dismiss(); searchDialog = null; }
    }

    /**
     * Cancels the pending fade and removes the hint label if present.
     */
    public final void removeMoveHint() {
        mainHandler.removeCallbacks(fadeMoveHintTask);
        if (moveHint == null) return;
        contentFrame.removeView(moveHint);
        moveHint = null;
    }

    /**
     * Also cancels the delayed removal and collapses the bubble being moved. It returns true only
     * when a bubble was being moved.
     */
    public final boolean hideMoveHint() {
        mainHandler.removeCallbacks(removeMoveHintTask);
        removeMoveHint();
        if (movingBubble == null) return false;
        movingBubble.setExpanded(false);
        movingBubble = null;
        return true;
    }

    /**
     * The content description adds the selected wording, so the state is announced without the
     * check-mark prefix shown in the button text.
     */
    public final void styleChoice(View view, String label, boolean selected) {
        view.setSelected(selected);
        view.setContentDescription(selected
                ? getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_selected, label)
                : label);
        GradientDrawable background = new GradientDrawable();
        background.setColor(selected ? 0xFF173F56 : 0xFF152638);
        background.setCornerRadius(dp(10));
        background.setStroke(dp(selected ? 2 : 1), selected ? 0xFF87DFFF : 0xFF30495F);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x554EB8FF), background, null));
    }

    /**
     * cx and cy are in this layout's coordinates. A hidden view or one with zero size never
     * matches, even if the point falls on its old bounds.
     */
    public final boolean containsPoint(View view, float cx, float cy) {
        if (view.getVisibility() != VISIBLE || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) cx, (int) cy);
    }

    /**
     * Removes every favourite that matches the app. If none was removed, a one-element list is
     * added instead, so each call toggles the app.
     */
    public final void toggleFavorite(ServiceInfo2 app) {
        Context context = getContext();
        SharedPreferences prefs = this.prefs;
        ArrayList favorites = CarViewHelpers3.loadFavoriteApps(context, prefs);
        if (!favorites.removeIf(new FilterPredicate(app, 2))) {
            favorites.add(Collections.singletonList(app));
        }
        CarViewHelpers3.saveFavoriteApps(prefs, "favorite_apps_v1", favorites);
        rebuildQuickMenu();
    }

    /**
     * The panel and its toggle button are never shown together. The menu is rebuilt before showing
     * so the active highlights match the current panes.
     */
    public final void setQuickVisible(boolean v) {
        if (v) rebuildQuickMenu();
        quickPanel.setVisibility(v ? VISIBLE : GONE);
        quickButton.setVisibility(v ? GONE : VISIBLE);
    }

    /**
     * The voice tools are enabled only when the layout is alive and both voice prefs are on. The
     * controller and the floating button are created lazily on first need.
     */
    public final void updateCarTools() {
        boolean enabled = !destroyed && CarViewPrefs.isVoiceAssistantEnabled(hostContext) && CarViewPrefs.isVoiceControlEnabled(hostContext);
        if (enabled && hintBubble == null) {
            hintBubble = new VoiceSearchController(hostContext, contentFrame, new UiActionRunnable(this, 0));
        }
        if (enabled && floatingButton == null) {
            floatingButton = new CaviBubbleView(getContext(), hostContext, "duo", new UiActionRunnable(this, 5));
            floatingButton.attachTo(contentFrame);
            floatingButton.setEnabledState(assistantEnabled);
        }
        if (floatingButton != null) {
            // The floating button is hidden while a panel is open. Turning the tools off closes
            // the voice controller but only hides the floating button.
            boolean show = enabled && openPanel == null;
            floatingButton.setVisibility(show ? VISIBLE : GONE);
            if (show) floatingButton.bringToFront();
        }
        if (!enabled && hintBubble != null) {
            hintBubble.close();
            hintBubble = null;
        }
    }

    /**
     * Rebuilds the quick panel from scratch: title row, groups and dashboard buttons, a divider,
     * one button per favourite, then the pin button.
     */
    public final void rebuildQuickMenu() {
        LinearLayout content = quickPanelContent;
        content.removeAllViews();
        LinearLayout titleRow = new LinearLayout(getContext());
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = makeLabel(15, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_heading));
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        titleRow.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1f));
        Button closeQuick = makeButton("×", new UiActionRunnable(this, 9));
        closeQuick.setTextSize(24);
        styleCard(closeQuick, false, false);
        closeQuick.setContentDescription(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_close));
        titleRow.addView(closeQuick, new LinearLayout.LayoutParams(dp(48), dp(48)));
        content.addView(titleRow);

        Button manageGroups = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_groups), new UiActionRunnable(this, 13));
        styleCard(manageGroups, false, false);
        manageGroups.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        manageGroups.setPadding(dp(12), 0, dp(12), 0);
        android.graphics.drawable.Drawable groupsIcon = getContext().getDrawable(
                android.R.drawable.ic_menu_agenda).mutate();
        groupsIcon.setTint(0xFF9BDDF2);
        groupsIcon.setBounds(0, 0, dp(26), dp(26));
        manageGroups.setCompoundDrawables(groupsIcon, null, null, null);
        manageGroups.setCompoundDrawablePadding(dp(12));
        content.addView(manageGroups, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        Button dashboardButton = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.dashboard_title),
                new UiActionRunnable(this, 14));
        styleCard(dashboardButton, false, false);
        dashboardButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        dashboardButton.setPaddingRelative(dp(12), 0, dp(12), 0);
        content.addView(dashboardButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        View divider = new View(getContext());
        divider.setBackgroundColor(0xFF33465A);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1));
        dividerParams.setMargins(dp(8), dp(8), dp(8), dp(8));
        content.addView(divider, dividerParams);
        // Each favourite entry is a list whose first element is the app. A favourite is
        // highlighted when a visible pane shows its package.
        for (Object favoriteObject : CarViewHelpers3.loadFavoriteApps(getContext(), prefs)) {
            @SuppressWarnings("unchecked") List<ServiceInfo2> favorite = (List<ServiceInfo2>) favoriteObject;
            ServiceInfo2 app = favorite.get(0);
            Button button = makeButton(app.packageName, new ScreenRefreshTask(this, app, 1));
            boolean active = false;
            for (AppLauncherView pane : panes) {
                if (isPaneVisible(pane.slot) && app.packageName.equals(pane.appInfo.packageName)) active = true;
            }
            styleCard(button, active, false);
            button.setTextSize(14);
            button.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            button.setPaddingRelative(dp(10), 0, dp(10), 0);
            button.setSingleLine(true);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setContentDescription(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_open, app.packageName));
            try {
                android.graphics.drawable.Drawable icon = getContext().getPackageManager()
                        .getActivityIcon(app.component).mutate();
                icon.setBounds(0, 0, dp(32), dp(32));
                button.setCompoundDrawables(icon, null, null, null);
                button.setCompoundDrawablePadding(dp(12));
            } catch (PackageManager.NameNotFoundException ignored) {}
            button.setOnLongClickListener(new FavoriteLongClickListener(this, app, 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(56));
            params.topMargin = dp(4);
            content.addView(button, params);
        }
        Button addButton = makeButton("＋  "
                + getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_pin), new UiActionRunnable(this, 16));
        addButton.setContentDescription(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_pin));
        addButton.setTextSize(12);
        addButton.setTextColor(0xFF9BDDF2);
        styleCard(addButton, false, false);
        content.addView(addButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
    }

    public final void styleCard(View view, boolean selected, boolean primary) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(primary ? 0xD9182433 : selected ? 0xFF234458 : 0x00000000);
        background.setCornerRadius(dp(primary ? 24 : 12));
        if (selected || primary) background.setStroke(dp(1), selected ? 0xFF79CDE4 : 0xFF405367);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(0x335EBFD8), background, null));
        view.setSelected(selected);
    }

    /**
     * In help mode, each touch down ends any drag and clears the selected divider. The pane under
     * the finger becomes focused, and a divider is selected only when no pane menu button was hit.
     */
    @Override public final boolean dispatchTouchEvent(MotionEvent event) {
        // In help mode a touch down focuses the touched pane or selects the
        // touched divider, unless it lands on the quick button.
        if (helpMode && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && overlay == null && quickPanel.getVisibility() != VISIBLE
                && !containsPoint(quickButton, event.getX(), event.getY())) {
            endDragging();
            DividerSeekBarView previousHandle = draggedHandle;
            if (previousHandle != null) previousHandle.invalidate();
            draggedHandle = null;
            draggingHandle = false;
            boolean menuTouched = false;
            for (AppLauncherView pane : panes) {
                if (!isPaneVisible(pane.slot)) continue;
                if (containsPoint(pane, event.getX(), event.getY()) && focusedPane != pane) {
                    focusedPane = pane;
                    updateFocusHighlight();
                }
                menuTouched |= containsPoint(
                        pane.menuButton, event.getX(), event.getY());
            }
            if (!menuTouched) {
                for (DividerSeekBarView handle : paneGrid.dividers) {
                    if (containsPoint(handle, event.getX(), event.getY())) {
                        draggingHandle = true;
                        draggedHandle = handle;
                        handle.invalidate();
                    }
                }
            }
            updateFocusHighlight();
        }
        // A touch down outside the open quick panel closes it. Raw screen coordinates are compared
        // with the panel's global rect. The event still goes on to super, so the touch also
        // reaches the view beneath.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && quickPanel.getVisibility() == VISIBLE) {
            android.graphics.Rect bounds = new android.graphics.Rect();
            quickPanel.getGlobalVisibleRect(bounds);
            if (!bounds.contains((int) event.getRawX(), (int) event.getRawY())) setQuickVisible(false);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * A selected choice gets a check-mark prefix in its text, while styleChoice keeps the plain
     * label for the description.
     */
    public final Button makeChoiceButton(Runnable action, String label, boolean selected) {
        Button button = makeButton((selected ? "✓  " : "") + label, action);
        styleChoice(button, label, selected);
        button.setMinimumHeight(dp(48));
        button.setPadding(dp(10), dp(10), dp(10), dp(10));
        return button;
    }

    public final LinearLayout makeChoiceTile(Runnable action, String label, boolean selected) {
        LinearLayout tile = new LinearLayout(getContext());
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setPadding(dp(10), dp(8), dp(10), dp(8));
        tile.setFocusable(true);
        // The tile takes the click itself, so child views added later, such as previews or pair
        // rows, open the same action.
        tile.setOnClickListener(new ButtonClickListener3(10, action));
        styleChoice(tile, label, selected);
        TextView title = makeLabel(13, (selected ? "✓  " : "") + label);
        title.setGravity(Gravity.CENTER);
        title.setMinHeight(dp(40));
        tile.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tile;
    }

    /**
     * Titles the picker with the pane's 1-based group number.
     */
    public final void showPanePicker(AppLauncherView pane) {
        showAppPicker(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_choose_for_pane,
                getPaneGroup(pane.slot) + 1), new ActionConsumer(this, pane, 0));
    }

    /**
     * Compares components, not packages, so a different activity of the same package is not
     * counted as a favourite.
     */
    public final boolean isFavorite(ServiceInfo2 app) {
        for (Object favoriteObject : CarViewHelpers3.loadFavoriteApps(getContext(), prefs)) {
            @SuppressWarnings("unchecked") List<ServiceInfo2> favorite = (List<ServiceInfo2>) favoriteObject;
            if (favorite.get(0).component.equals(app.component)) return true;
        }
        return false;
    }

    /**
     * Reattaches any surface texture a pane held while detached, then schedules that pane to
     * update.
     */
    @Override public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!destroyed) for (AppLauncherView pane : panes) if (pane.pendingTexture != null) {
            pane.textureView.setSurfaceTexture(pane.pendingTexture);
            pane.pendingTexture = null;
            pane.scheduleUpdate();
        }
        FocusHelper.applySystemUi(this);
        requestApplyInsets();
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !destroyed) FocusHelper.applySystemUi(this);
    }

    /**
     * Converts a slot's tileOrder position into the pane number shown to the user. In modes 0 and
     * 1, positions after the hidden slot move down by one; for example, hidden at position 1 and
     * this slot at position 2 gives group 1. Mode 6 always gives 0.
     */
    public final int getPaneGroup(int paneSlot) {
        if (layoutMode == 6) return 0;
        int group = tileOrder.positionOf(paneSlot);
        boolean twoPaneMode = layoutMode == 0 || layoutMode == 1;
        if (twoPaneMode && group > tileOrder.positionOf(hiddenPane)) return group - 1;
        return group;
    }

    public final void addHeader(LinearLayout root, int title) {
        TextView label = makeLabel(16, getContext().getString(title));
        label.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        label.setPadding(dp(4), dp(12), dp(4), dp(8));
        root.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // A negative group means the last group of the current layout.
    public final AppLauncherView findPaneByGroup(int group) {
        if (group < 0) group = Futures.getCellCount(layoutMode) - 1;
        for (AppLauncherView pane : panes) {
            if (isPaneVisible(pane.slot) && getPaneGroup(pane.slot) == group) return pane;
        }
        return null;
    }

    /**
     * Clears every transient UI state before a new page: drag, move hint, quick panel, speedPane
     * and search. It then puts an opaque, clickable overlay over the panes so touches stop there.
     */
    public final void resetOverlay() {
        endDragging();
        hideMoveHint();
        setQuickVisible(false);
        speedPane = null;
        dismissSearch();
        boolean panelWasOpen = openPanel != null;
        if (overlay != null) contentFrame.removeView(overlay);
        openPanel = null;
        overlayScroll = null;
        detailLayout = null;
        overlay = new FrameLayout(getContext());
        overlay.setBackgroundColor(0xFF080F19);
        overlay.setClickable(true);
        contentFrame.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The floating button is hidden while a panel is open, so its visibility is recomputed
        // once the panel is gone.
        if (panelWasOpen) updateCarTools();
    }

    /**
     * Zero minimum widths let grid cells shrink the button below the platform default.
     */
    public final Button makeButton(String text, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(13);
        button.setAllCaps(false);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF263E57);
        background.setCornerRadius(dp(12));
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x334EB8FF), background, null));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(6), 0, dp(6), 0);
        button.setOnClickListener(new ButtonClickListener3(11, action));
        return button;
    }

    /**
     * Starts repositioning a pane's speed bubble. It closes any page, focuses the pane, taps the
     * bubble, and shows a hint that fades after 2200 ms and is removed after 6000 ms.
     */
    public final void startMovingBubble(AppLauncherView pane) {
        closeOverlay();
        hideMoveHint();
        if (pane.touchHandler == null) return;
        draggingHandle = false;
        if (focusedPane != pane) {
            focusedPane = pane;
            updateFocusHighlight();
        }
        updateFocusHighlight();
        movingBubble = pane.touchHandler;
        movingBubble.onTap();
        removeMoveHint();
        moveHint = makeLabel(14, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_fullscreen_move_hint));
        moveHint.setGravity(Gravity.CENTER);
        moveHint.setMaxWidth(dp(420));
        moveHint.setMaxLines(2);
        moveHint.setEllipsize(TextUtils.TruncateAt.END);
        moveHint.setPadding(dp(12), dp(8), dp(12), dp(8));
        moveHint.setClickable(false);
        moveHint.setFocusable(false);
        moveHint.setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xEE101F30);
        background.setCornerRadius(dp(12));
        background.setStroke(dp(1), 0xFF52758C);
        moveHint.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.leftMargin = params.rightMargin = dp(16);
        params.bottomMargin = dp(12);
        contentFrame.addView(moveHint, params);
        mainHandler.postDelayed(fadeMoveHintTask, 2200);
        mainHandler.postDelayed(removeMoveHintTask, 6000);
    }

    public final void addMenuItem(LinearLayout root, String title, Runnable action) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View item = makeChoiceButton(action, title, false);
        item.setMinimumHeight(dp(48));
        item.setPadding(dp(12), dp(10), dp(12), dp(10));
        params.topMargin = dp(6);
        root.addView(item, params);
    }

    /**
     * Operator precedence reads this as (mode is not 0 and not 1) or slot differs from hiddenPane.
     * For example, mode 0 with hiddenPane 2 hides only slot 2, while mode 3 shows every slot.
     */
    public final boolean isPaneVisible(int paneSlot) {
        if (layoutMode == 6) return paneSlot == singlePane;
        return layoutMode != 0
                && layoutMode != 1
                || paneSlot != hiddenPane;
    }

    public final void showToast(int message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Speed bubbles exist only while the layout is alive and interactive, for visible resolved
     * panes whose pref and the global widget setting are on. Panes that fail these checks have
     * their handler closed and cleared.
     */
    public final void updateSpeedBubbles() {
        // Only the first qualifying pane gets the widget when no visible pane
        // already shows the Vietmap app.
        boolean speedAppVisible = false;
        if (!destroyed && interactive) for (AppLauncherView pane : panes) {
            if (isPaneVisible(pane.slot) && pane.component != null && "vn.vietmap.live".equals(pane.appInfo.packageName)) speedAppVisible = true;
        }
        for (AppLauncherView pane : panes) {
            if (!destroyed && interactive && isPaneVisible(pane.slot) && pane.component != null
                    && pane.pane.prefs.getBoolean("speed_bubble_visible_" + pane.slot, false)
                    && CarViewPrefs.isVietmapSpeedWidgetAa(getContext())) {
                // The handler is created lazily per pane. In help mode its drag handle becomes a
                // clickable move control, and the pane's menu button is raised above it.
                if (pane.touchHandler == null) {
                    pane.touchHandler = new LayoutOwner(getContext(), pane.container, true);
                    pane.touchHandler.overlayView = pane.textureView;
                    if (helpMode) {
                        pane.touchHandler.alertInfo = new UiActionTask(this, pane, 9);
                        pane.touchHandler.dragHandle.setOnClickListener(new ActionClickListener(pane.touchHandler.alertInfo, 16));
                        pane.touchHandler.dragHandle.setClickable(true);
                        pane.touchHandler.dragHandle.setContentDescription(pane.touchHandler.viewContext.getString(com.nghien.carviewapp.duodirect.auto.R.string.move_speed_bubble));
                        pane.touchHandler.applyLayout();
                    }
                    pane.menuButton.setElevation(dp(100));
                    pane.menuButton.bringToFront();
                }
                boolean widgetEligible = !speedAppVisible;
                if (!pane.touchHandler.closed && pane.touchHandler.widgetEligible != widgetEligible) {
                    pane.touchHandler.widgetEligible = widgetEligible;
                    if (widgetEligible) pane.touchHandler.schedulePoll();
                    else pane.touchHandler.clearPoll();
                }
                pane.touchHandler.setMonitoring(true);
                // After the first qualifying pane, later ones see speedAppVisible as true and have
                // widget eligibility turned off.
                speedAppVisible = true;
            } else if (pane.touchHandler != null) {
                pane.touchHandler.close();
                pane.touchHandler = null;
            }
        }
    }

    /**
     * If the focused pane is missing or hidden, focus moves to the visible pane in group 0. A
     * highlight border is drawn only in help mode while no divider is selected.
     */
    public final void updateFocusHighlight() {
        if (focusedPane == null || !isPaneVisible(focusedPane.slot)) {
            for (AppLauncherView pane : panes) {
                if (isPaneVisible(pane.slot) && getPaneGroup(pane.slot) == 0) focusedPane = pane;
            }
        }
        for (AppLauncherView pane : panes) {
            android.graphics.drawable.Drawable highlight = null;
            if (helpMode && !draggingHandle && pane == focusedPane) {
                GradientDrawable focus = MathUtil.createSolidDrawable(Color.TRANSPARENT);
                focus.setStroke(dp(2), 0xFF87DFFF);
                highlight = focus;
            }
            pane.setForeground(highlight);
        }
    }

    /**
     * Focuses the pane, then builds a two-column menu. Playback and change actions go left; panel,
     * DPI, pin, swap and host actions go right.
     */
    public final void showPaneMenu(AppLauncherView pane) {
        if (destroyed) return;
        draggingHandle = false;
        if (focusedPane != pane) { focusedPane = pane; updateFocusHighlight(); }
        updateFocusHighlight();
        if (!prefs.getBoolean("setup_complete", false)) { showSetup(); return; }
        paneGrid.clearDrag();
        LinearLayout root = openOverlayPage(pane.appInfo.packageName);
        LinearLayout columns = new LinearLayout(getContext());
        columns.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout playbackColumn = new LinearLayout(getContext());
        LinearLayout layoutColumn = new LinearLayout(getContext());
        playbackColumn.setOrientation(LinearLayout.VERTICAL);
        layoutColumn.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams playbackParams =
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        playbackParams.setMarginEnd(dp(8));
        columns.addView(playbackColumn, playbackParams);
        columns.addView(layoutColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(columns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_close), new UiActionRunnable(this, 17));
        // The phone-panel toggle appears only while interactive and connected, and its label
        // reflects the current panel state.
        if (interactive && connected) {
            addMenuItem(layoutColumn, getContext().getString(!displayState.isPanelShown()
                    ? com.nghien.carviewapp.duodirect.auto.R.string.launcher_phone_panel_on
                    : com.nghien.carviewapp.duodirect.auto.R.string.launcher_phone_panel_off),
                    new UiActionRunnable(this, 15));
        }
        addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_change_app, getPaneGroup(pane.slot) + 1),
                new UiActionTask(this, pane, 3));
        addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_reload, pane.appInfo.packageName),
                new UiActionTask(this, pane, 4));
        addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_settings),
                new UiActionRunnable(this, 0));
        if (layoutMode != 6) {
            addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_single), new UiActionTask(this, pane, 5));
        }
        addMenuItem(playbackColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_speed_settings_shared),
                new UiActionTask(this, pane, 6));
        // DPI and pin entries need a resolved component.
        if (pane.component != null) addMenuItem(layoutColumn,
                getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_dpi_title), new UiActionTask(this, pane, 7));
        if (pane.component != null) {
            addMenuItem(layoutColumn, getContext().getString(isFavorite(pane.appInfo)
                            ? com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_unpin
                            : com.nghien.carviewapp.duodirect.auto.R.string.launcher_quick_pin),
                    new UiActionTask(this, pane, 8));
        }
        // Adds one swap entry for each other pane that is currently visible.
        for (AppLauncherView sibling : panes) {
            if (sibling != pane && isPaneVisible(sibling.slot)) {
                addMenuItem(layoutColumn,
                        getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_pane_swap, sibling.appInfo.packageName),
                        new DialogTask(this, pane, sibling, 14));
            }
        }
        if (helpMode) addMenuItem(layoutColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_help), new UiActionRunnable(this, 3));
        if (optionsAction != null) addMenuItem(layoutColumn, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_options), optionsAction);
        if (exitAction != null) addMenuItem(layoutColumn, getContext().getString(
                com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_layout_exit_auto), exitAction);
    }

    /**
     * Opens an app picker page whose list is filled by a background thread.
     */
    public final void showAppPicker(String title, Consumer apply) {
        if (destroyed || !prefs.getBoolean("setup_complete", false)) return;
        LinearLayout root = openOverlayPage(title);
        root.addView(makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_close), new UiActionRunnable(this, 17)),
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        // filter is a one-element holder shared by the search actions and the background task. The
        // map keeps apps in insertion order, keyed by component.
        String[] filter = {""};
        LinkedHashMap<String, ServiceInfo2> byComponent = new LinkedHashMap<>();
        LinearLayout searchBar = new LinearLayout(getContext());
        Button searchLabel = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_search_apps), new CleanupRunnable(13));
        Button clear = makeButton(getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_clear_search), new CleanupRunnable(13));
        clear.setVisibility(View.GONE);
        searchBar.addView(searchLabel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48));
        clearParams.leftMargin = dp(8);
        searchBar.addView(clear, clearParams);
        LinearLayout.LayoutParams searchBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        searchBarParams.topMargin = dp(8); root.addView(searchBar, searchBarParams);
        TextView empty = makeLabel(16, getContext().getString(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_no_matching_apps));
        empty.setVisibility(View.GONE); root.addView(empty);
        TextView status = makeLabel(14, "");
        root.addView(status);
        LinearLayout listView = new LinearLayout(getContext()); listView.setOrientation(LinearLayout.VERTICAL);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AppSearchFilter filterAction = new AppSearchFilter(
                this, root, filter, searchLabel, clear, status, byComponent, listView, empty);
        // These listeners replace the placeholder actions given to makeButton, because
        // setOnClickListener keeps only the last listener.
        searchLabel.setOnClickListener(new ClickAction(this, filter, filterAction, 1));
        clear.setOnClickListener(new ActionClickListener(filterAction, 7));
        new Thread(new BackgroundTask(this, root, apply, byComponent, filterAction, filter, 2),
                "split-screen-apps").start();
    }

    public final void resetGesture() {
        mainHandler.removeCallbacks(resetTask);
        gestureTracker.reset();
    }

    /**
     * Cancels the pending toolbar hide. Only when a divider drag was active are the ratios saved,
     * the grid marked dirty and relaid out, and the selected divider redrawn.
     */
    public final void endDragging() {
        mainHandler.removeCallbacks(hideToolbarTask);
        if (!handleDragging) return;
        handleDragging = false; saveRatios();
        paneGrid.layoutDirty = true;
        paneGrid.requestLayout();
        DividerSeekBarView handle = draggedHandle;
        if (handle != null) handle.invalidate();
    }

    /**
     * Defaults are 1/3 and 2/3 when Futures.isAlternateLayout is true for the mode, and 0.5 and
     * 0.5 otherwise. The stored or default pair then goes through Futures.computeClampedFractions
     * before use.
     */
    public final void loadRatios() {
        float defaultFirst = Futures.isAlternateLayout(layoutMode) ? 1f / 3f : .5f;
        float storedFirst = prefs.getFloat("ratio_first_v3_" + layoutMode,
                defaultFirst);
        float storedSecond = prefs.getFloat("ratio_second_v3_" + layoutMode,
                Futures.isAlternateLayout(layoutMode) ? 2f / 3f : .5f);
        float[] computed = Futures.computeClampedFractions(
                layoutMode, storedFirst, storedSecond);
        ratioFirst = computed[0];
        ratioSecond = computed[1];
    }

    /**
     * Saved under the current mode's keys, so each layout keeps its own divider positions.
     */
    public final void saveRatios() {
        prefs.edit()
                .putFloat("ratio_first_v3_" + layoutMode, ratioFirst)
                .putFloat("ratio_second_v3_" + layoutMode, ratioSecond)
                .apply();
    }

    /**
     * Asks AppServices to reconnect, then reads the resulting state into the panes.
     */
    public final void refreshState() {
        if (destroyed) return;
        displayState.reconnect();
        refreshPaneState();
    }

    public final void refreshPaneState() {
        if (destroyed) return;
        sourceReady = displayState.fallbackAvailable;
        boolean linked = displayState.isConnected();
        // Counts as connected only when linked and setup is complete, so panes never start before
        // setup.
        connected = linked && prefs.getBoolean("setup_complete", false);
        powerBanner.setVisibility(interactive && displayState.powerUnavailable ? VISIBLE : GONE);
        ILauncherDisplay next = null;
        if (connected && displayState.isConnected()) next = displayState.launcherDisplay;
        // A display change releases every pane before switching, then starts all panes if a new
        // display exists. A disconnect therefore leaves them all released.
        if (display != next && !destroyed) {
            for (AppLauncherView pane : panes) pane.releaseDisplay();
            display = next;
            if (next != null) {
                for (AppLauncherView pane : panes) pane.startDisplay();
            }
        }
        // When not connected and no fallback is available, every pane shows an error with the
        // connection-required text.
        if (connected) {
            for (AppLauncherView pane : panes) pane.scheduleUpdate();
        } else if (!sourceReady) {
            for (AppLauncherView pane : panes) {
                pane.showError();
                pane.statusText.setText(com.nghien.carviewapp.duodirect.auto.R.string.launcher_ui_connection_required);
            }
        }
    }

    /**
     * Hidden panes are released and gone, and visible panes are shown and scheduled. Focus and
     * speed bubbles are recomputed because both depend on visibility.
     */
    public final void refreshPanes() {
        for (AppLauncherView pane : panes) {
            if (!isPaneVisible(pane.slot)) {
                pane.releaseDisplay();
                pane.setVisibility(GONE);
            } else {
                pane.setVisibility(VISIBLE);
                pane.scheduleUpdate();
            }
        }
        paneGrid.requestLayout();
        updateFocusHighlight();
        updateSpeedBubbles();
    }

    /**
     * setInteractive(false) must run before destroyed is set, because it returns early on a
     * destroyed layout. setAssistantEnabled then runs after, so it forces the assistant off.
     */
    public final void destroy() {
        if (destroyed) return;
        if (openPanel != null) closeOverlay();
        if (hintBubble != null) {
            hintBubble.close();
            hintBubble = null;
        }
        paneGrid.clearDrag();
        dismissSearch();
        setInteractive(false);
        destroyed = true;
        if (duoOverlay != null) contentFrame.removeView(duoOverlay);
        setAssistantEnabled(false);
        displayState.removeListener(displayListener);
        CarViewPrefs.getCarviewPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(prefsListener);
        // Drops every pending task on the main handler, including the move-hint and gesture tasks.
        mainHandler.removeCallbacksAndMessages(null);
        connected = false;
        for (AppLauncherView pane : panes) pane.releaseDisplay();
    }

    /**
     * Returns false when nothing is open or setup is not complete, so the setup page cannot be
     * dismissed. It also cancels any search.
     */
    public final boolean closeOverlay() {
        if (overlay == null || !prefs.getBoolean("setup_complete", false)) return false;
        dismissSearch();
        boolean panelWasOpen = openPanel != null;
        contentFrame.removeView(overlay);
        overlay = null;
        overlayScroll = null;
        detailLayout = null;
        openPanel = null;
        speedPane = null;
        if (panelWasOpen) updateCarTools();
        return true;
    }

    /**
     * Rounds to the nearest pixel; for example, density 1.5 turns dp(13) into 19.5, which rounds
     * to 20, and density 2 turns dp(18) into 36.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * All labels share the same light text colour, vertical centring and 6dp side padding. size is
     * in sp.
     */
    public final TextView makeLabel(int size, String value) {
        TextView label = new TextView(getContext());
        label.setText(value);
        label.setTextColor(0xFFC6DAEF);
        label.setTextSize(size);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setPadding(dp(6), 0, dp(6), 0);
        return label;
    }
}
