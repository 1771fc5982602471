/*
 * Hosts one launcher pane that shows another app's activity inside a TextureView, by rendering a
 * SecondaryDisplay into a Surface made from the view's SurfaceTexture. The constructor picks the
 * pane's app from saved preferences or slot defaults, resolves a launchable component and builds
 * the texture, the status overlay and the menu button. TextureView callbacks drive startDisplay,
 * which sizes the surface, creates the display and calls launchActivity to hand the launch to an
 * ActivityLaunchTask on the shared executor. Resizes are debounced through scheduleUpdate.
 * releaseDisplay increments generation, so work queued against an older display fails isCurrent.
 */
package com.garlalio.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.concurrent.atomic.AtomicBoolean;

// Parent: LinearLayout
public final class AppLauncherView extends LinearLayout implements TextureView.SurfaceTextureListener {
    /**
     * Index of this pane in the parent layout; it keys per-slot preferences such as "app_" + slot
     * and is passed to SecondaryDisplay and pane.isPaneVisible.
     */
    public final int slot;
    public final FrameLayout container;
    public final TextureView textureView;
    public final LinearLayout overlay;
    public final TextView statusText;
    public final Button retryButton;
    public final Button menuButton;
    public final AtomicBoolean busy = new AtomicBoolean();
    /**
     * Shared debounced task: scheduleUpdate posts it 80 ms later at most once at a time, and
     * resizeSurface and releaseDisplay remove it from pane.mainHandler.
     */
    public final DelayedUpdateTask updateTask = new DelayedUpdateTask(this, 0);

    public com.garlalio.internal.ServiceInfo2 appInfo;
    /**
     * Null whenever no display exists; startDisplay, launchActivity and resizeSurface branch on
     * that, and queued tasks compare the display they captured against it in isCurrent.
     */
    public volatile com.garlalio.internal.SecondaryDisplay virtualDisplay;
    public android.content.ComponentName component;
    /**
     * Surface built over the TextureView's SurfaceTexture and given to the display; releaseDisplay
     * hands it off together with the display.
     */
    public android.view.Surface surface;
    /**
     * Set once an ActivityLaunchTask is queued; it blocks a second launch and blocks
     * notifyDisplayChanged until cleared.
     */
    public boolean launching;
    public volatile int dpi;
    /**
     * Texture kept when onSurfaceTextureDestroyed returns false, and put back into the view in
     * onSurfaceTextureAvailable so the running display keeps the Surface made from it.
     */
    public android.graphics.SurfaceTexture pendingTexture;
    /**
     * Incremented by each releaseDisplay; queued tasks capture it, and isCurrent rejects them once
     * it has moved on.
     */
    public volatile int generation;
    public String lastSource;
    public boolean ready;
    /**
     * notifyDisplayChanged queues a NavigationLaunchTask only while appInfo.className equals this
     * package string.
     */
    public String targetPackage = "com.google.android.apps.maps";
    public boolean creating;
    /**
     * Last dpi and generation sent by notifyDisplayChanged; the starting value of -1 lets the
     * first call through.
     */
    public int lastDpi = -1;
    public int lastGeneration = -1;
    public final com.garlalio.youtube.DuoLauncherLayout pane;
    /**
     * Buffer size in pixels chosen by computeSurfaceSize; it is used for the display, for the
     * texture buffer and for touch coordinate mapping.
     */
    public int surfaceWidth;
    public int surfaceHeight;

    public boolean pressed;
    public boolean dragging;
    public boolean longPressed;
    public float touchDownX;
    public float touchDownY;
    public float lastX;
    public float lastY;
    public long touchDownTime;
    public LayoutOwner touchHandler;

    /**
     * Keeps updateTask from being posted twice; cleared whenever the task is removed.
     */
    public boolean updateScheduled;

    public AppLauncherView(final com.garlalio.youtube.DuoLauncherLayout pane, final int slot) {
        super(pane.getContext());
        this.pane = pane;
        this.slot = slot;
        final Context context = getContext();
        final android.content.SharedPreferences prefs = pane.prefs;
        // Saved component for this slot; a missing or unparsable value yields null, which skips
        // the first branch below.
        final android.content.ComponentName savedComp = android.content.ComponentName.unflattenFromString(prefs.getString("app_" + slot, ""));
        // The duo entry is looked up only for slot 0 or when the saved component is this app's own
        // MainActivity, so that it can be reused below instead of a new ServiceInfo2.
        final com.garlalio.internal.ServiceInfo2 duoService = (slot == 0 || new android.content.ComponentName(context, com.garlalio.youtube.MainActivity.class).equals(savedComp))
                ? com.garlalio.internal.CarViewPrefs.findDuoEntry(context) : null;
        // The app is chosen in one of three ways: a saved component accepted by
        // isExternalComponent, otherwise a slot default for any slot other than 0, otherwise this
        // app's own entry for slot 0.
        if (savedComp != null && com.garlalio.internal.CarViewPrefs.isExternalComponent(context, savedComp)) {
            appInfo = duoService != null && duoService.component.equals(savedComp) ? duoService
                    : new com.garlalio.internal.ServiceInfo2(prefs.getString(MathUtil.appendInt(slot, "label_"), savedComp.getPackageName()), savedComp.getPackageName(), savedComp);
        } else if (slot != 0) {
            // Slot 1 defaults to one hard-coded package and every other non-zero slot to another;
            // the default is matched against className of the launchable apps, and the first match
            // wins.
            final String defaultPackage = slot == 1 ? "com.google.android.apps.maps" : "vn.vietmap.live";
            com.garlalio.internal.ServiceInfo2 match = null;
            for (com.garlalio.internal.ServiceInfo2 app : com.garlalio.internal.CarViewPrefs.queryLaunchableApps(context)) {
                if (app.className.equals(defaultPackage)) {
                    match = app;
                    break;
                }
            }
            // With no match the pane gets a placeholder with a null component, which later makes
            // showLoading fall through to showError and makes refreshTarget open the picker.
            appInfo = match != null ? match : new com.garlalio.internal.ServiceInfo2(context.getString(R.string.launcher_ui_choose_app), "", null);
        } else {
            // Without a duo entry, slot 0 points at this app's MainActivity under the label
            // CarView.
            appInfo = duoService != null ? duoService
                    : new com.garlalio.internal.ServiceInfo2("CarView", context.getPackageName(), new android.content.ComponentName(context, com.garlalio.youtube.MainActivity.class));
        }
        // The speed bubble default is written only when no value exists for the slot; it is true
        // when the chosen app's className is one of two hard-coded packages.
        if (!prefs.contains("speed_bubble_visible_" + slot)) {
            prefs.edit().putBoolean(MathUtil.appendInt(slot, "speed_bubble_visible_"),
                    "com.google.android.apps.maps".equals(appInfo.className) || "com.waze".equals(appInfo.className)).apply();
        }
        // Must run before the showLoading call at the end, because showLoading treats a null
        // component as an error.
        resolveComponent();
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFF132231);

        this.container = new FrameLayout(getContext());
        this.textureView = new TextureView(getContext());
        this.textureView.setSurfaceTextureListener(this);
        this.textureView.setOnTouchListener(new TouchDragHandler(this, 0));
        this.container.addView(textureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A height of 0 with weight 1 gives the container all the vertical space of this vertical
        // layout.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        this.overlay = new LinearLayout(getContext());
        overlay.setOrientation(VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.rgb(18, 27, 40));
        // Clickable, so touches on the overlay are consumed and do not reach the TextureView
        // beneath it.
        overlay.setClickable(true);
        statusText = pane.makeLabel(14, "");
        statusText.setGravity(Gravity.CENTER);
        overlay.addView(statusText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        retryButton = pane.makeButton(getContext().getString(R.string.launcher_retry), new DelayedUpdateTask(this, 1));
        overlay.addView(retryButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, pane.dp(48)));
        // Added after the TextureView, so it draws above it inside the FrameLayout.
        container.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.menuButton = this.pane.makeButton("\u22EE", new DelayedUpdateTask(this, 2));
        this.menuButton.setTextSize(18);
        // Both minimum heights and the padding are cleared so the glyph fits the 40 dp square set
        // below.
        this.menuButton.setMinHeight(0);
        this.menuButton.setMinimumHeight(0);
        this.menuButton.setPadding(0, 0, 0, 0);
        final android.graphics.drawable.GradientDrawable menuBg = new android.graphics.drawable.GradientDrawable();
        menuBg.setColor(0xAA132231);
        menuBg.setCornerRadius(pane.dp(20));
        this.menuButton.setBackground(new android.graphics.drawable.RippleDrawable(android.content.res.ColorStateList.valueOf(0xAA87DFFF), menuBg, null));
        this.menuButton.setOnTouchListener(new TouchDragHandler(this, 1));
        updateMenuDescription();
        // Added last, so it sits above both the texture and the overlay, centred on the right
        // edge.
        container.addView(this.menuButton, new FrameLayout.LayoutParams(this.pane.dp(40), this.pane.dp(40), Gravity.CENTER_VERTICAL | Gravity.RIGHT));

        // Shows the loading text, or the error state when no component resolved.
        showLoading();
    }

    public void updateMenuDescription() {
        menuButton.setContentDescription(getContext().getString(R.string.launcher_ui_pane_menu, appInfo.packageName));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // A texture kept from an earlier destroy is reattached first; the two scheduleUpdate calls
        // collapse into one post through updateScheduled.
        if (pendingTexture != null) {
            textureView.setSurfaceTexture(pendingTexture);
            pendingTexture = null;
            scheduleUpdate();
        }
        // resizeSurface starts a display when none exists, otherwise resizes the current one to
        // the view.
        resizeSurface();
        scheduleUpdate();
    }

    public void startDisplay() {
        // Returns quietly unless the parent is alive, has a display and a connection, this pane is
        // visible, no display exists yet, a component resolved and the TextureView has a usable
        // size; a later callback tries again.
        if (pane.destroyed || pane.display == null || !pane.isPaneVisible(slot) || !pane.connected
                || virtualDisplay != null || component == null || !textureView.isAvailable()
                || textureView.getWidth() < 1 || textureView.getHeight() < 1) return;
        try {
            // Sets surfaceWidth, surfaceHeight and the texture's buffer size before the Surface
            // and the display are created with them.
            computeSurfaceSize(textureView.getWidth(), textureView.getHeight());
            surface = new Surface(textureView.getSurfaceTexture());
            virtualDisplay = new SecondaryDisplay(getContext(), pane.display, slot, surfaceWidth, surfaceHeight, surface);
            virtualDisplay.setDensity(getDpi());
            if (virtualDisplay == null) throw new IllegalStateException("Không tạo được màn hình ảo");
            // launchActivity now finds a display and queues the launch.
            launchActivity();
        } catch (RuntimeException ex) {
            releaseDisplay();
            DiagnosticsReporter.reportException(ErrorCode.DISPLAY_CREATE_FAILED, ex);
            showError();
        }
    }

    /**
     * Queued tasks call this with the display and generation they captured; a release or a new
     * display in between makes it false.
     */
    public boolean isCurrent(com.garlalio.internal.SecondaryDisplay display, int expectedGeneration) {
        return !pane.destroyed && virtualDisplay == display && generation == expectedGeneration;
    }

    public void notifyDisplayChanged() {
        // Sends nothing while a launch is queued, before creating is set, or when the pane's app
        // is not targetPackage.
        if (lastSource == null || virtualDisplay == null || !creating || launching || pane.destroyed
                || !pane.isPaneVisible(slot) || !targetPackage.equals(appInfo.className)) return;
        String intentJson = lastSource;
        boolean safe = ready;
        String defaultPkg = targetPackage;
        int currentDpi = dpi;
        int currentGeneration = generation;
        // Sends at most once per dpi and generation pair: with dpi 160 and generation 3 already
        // sent, a repeat call returns here, while a new display at generation 4 goes through.
        if (lastDpi == currentDpi && lastGeneration == currentGeneration) return;
        lastDpi = currentDpi;
        lastGeneration = currentGeneration;
        // The fields are copied into locals first, so the executor task works on one consistent
        // snapshot.
        final com.garlalio.internal.SecondaryDisplay display = virtualDisplay;
        com.garlalio.internal.ShellServiceClient.executor.execute(new NavigationLaunchTask(this, display, currentGeneration, currentDpi, defaultPkg, intentJson, safe));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // When the pane is gone or hidden, or has no display, returning true lets the TextureView
        // release the texture; otherwise returning false keeps it alive and it is stored for
        // reattachment.
        if (pane.destroyed || !pane.isPaneVisible(slot) || virtualDisplay == null) {
            releaseDisplay();
            return true;
        }
        pendingTexture = texture;
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        // Ignores empty sizes; with no display it tries to create one at once, otherwise the
        // resize is debounced.
        if (width < 1 || height < 1 || pane.destroyed || !pane.isPaneVisible(slot)) return;
        if (virtualDisplay == null) {
            startDisplay();
        } else scheduleUpdate();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        // Acts only on the current texture while a display exists, re-applying the computed buffer
        // size on each frame.
        if (pane.destroyed || virtualDisplay == null || texture != textureView.getSurfaceTexture()) return;
        texture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
    }

    public void launchActivity() {
        // Also returns while launching or creating is set, so only one launch is queued at a time.
        if (pane.destroyed || !pane.isPaneVisible(slot) || !pane.connected
                || component == null || launching || creating) return;
        // Without a display it only starts one; startDisplay calls back into this method once the
        // display exists.
        if (virtualDisplay == null) {
            startDisplay();
            return;
        }
        final com.garlalio.internal.SecondaryDisplay display = virtualDisplay;
        final int currentGeneration = generation;
        // Holds the flattened component string, package and class, despite its name.
        final String packageName = component.flattenToString();
        // Set before queuing, so a second call during the launch returns early; releaseDisplay
        // clears it.
        launching = true;
        showLoading();
        com.garlalio.internal.ShellServiceClient.executor.execute(new ActivityLaunchTask(this, display, currentGeneration, packageName));
    }

    public void releaseDisplay() {
        // Pending updates are dropped first so they cannot act on the display being released.
        pane.mainHandler.removeCallbacks(updateTask);
        updateScheduled = false;
        // Bumping generation makes isCurrent false for every task that captured the old value.
        generation++;
        final com.garlalio.internal.SecondaryDisplay display = virtualDisplay;
        final android.view.Surface oldSurface = surface;
        final android.graphics.SurfaceTexture oldTexture = pendingTexture;
        pendingTexture = null;
        // The fields are cleared before the old objects are handed to the executor, so later calls
        // here see no display.
        virtualDisplay = null;
        surface = null;
        launching = false;
        creating = false;
        // A DialogTask is queued only when there is something to hand over.
        if (display != null || oldSurface != null || oldTexture != null) {
            com.garlalio.internal.ShellServiceClient.executor.execute(new DialogTask(display, oldSurface, oldTexture, 15));
        }
    }

    public void refreshTarget() {
        if (pane.destroyed) return;
        // A pane without a chosen app opens the picker instead of starting anything.
        if (appInfo.component == null) {
            pane.showPanePicker(this);
            return;
        }
        // Tears down, re-resolves and shows loading; when the parent is not connected it asks the
        // parent to refresh state rather than start a display now.
        releaseDisplay();
        resolveComponent();
        showLoading();
        if (!pane.connected) {
            pane.refreshState();
            return;
        }
        startDisplay();
    }

    public void resizeSurface() {
        // Running now makes any queued update redundant, so the task is removed and the flag
        // reset.
        pane.mainHandler.removeCallbacks(updateTask);
        updateScheduled = false;
        if (pane.destroyed || !pane.isPaneVisible(slot) || !textureView.isAvailable()) return;
        final int hostWidth = textureView.getWidth();
        final int hostHeight = textureView.getHeight();
        if (hostWidth < 1 || hostHeight < 1) return;
        if (virtualDisplay == null) {
            startDisplay();
            return;
        }
        try {
            if (pane.paneGrid.isDragging()) {
                // Trong lúc kéo, giữ nguyên kích thước bộ đệm hiện tại.
                textureView.getSurfaceTexture().setDefaultBufferSize(surfaceWidth, surfaceHeight);
                return;
            }
            // The display is resized only when the computed size changed; a view going from
            // 400x300 to 400x310 yields 480x372 instead of 480x360 and triggers resize2.
            final int previousWidth = surfaceWidth;
            final int previousHeight = surfaceHeight;
            computeSurfaceSize(hostWidth, hostHeight);
            if (surfaceWidth != previousWidth || surfaceHeight != previousHeight) {
                virtualDisplay.resize2(surfaceWidth, surfaceHeight, getDpi());
            }
        } catch (RuntimeException ex) {
            releaseDisplay();
            DiagnosticsReporter.reportException(ErrorCode.DISPLAY_RESIZE_FAILED, ex);
            showError();
        }
    }

    public void resolveComponent() {
        Context context = getContext();
        ComponentName resolved = appInfo.component;
        // Components rejected by isExternalComponent resolve to null.
        if (!com.garlalio.internal.CarViewPrefs.isExternalComponent(context, resolved)) {
            resolved = null;
        } else if (new ComponentName(context, com.garlalio.youtube.MainActivity.class).equals(resolved)) {
            ComponentName pane = new ComponentName(context, com.garlalio.youtube.CarViewPaneActivity.class);
            resolved = pane;
        } else if (resolved != null && com.garlalio.youtube.MainActivity.class.getName().equals(resolved.getClassName())) {
            ComponentName pane = new ComponentName(resolved.getPackageName(), com.garlalio.youtube.CarViewPaneActivity.class.getName());
            try {
                ActivityInfo activity = context.getPackageManager().getActivityInfo(pane, 0);
                if (activity.exported && activity.enabled && activity.applicationInfo.enabled && activity.permission == null) resolved = pane;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        // Final check on whatever was chosen: it must be enabled, exported and in an enabled app,
        // and any permission it requires must be granted, except for this app's own pane activity
        // guarded by DUMP. A missing activity also gives null.
        if (resolved != null) {
            try {
                ActivityInfo activity = context.getPackageManager().getActivityInfo(resolved, 0);
                boolean ownedDump = resolved.equals(new ComponentName(context, com.garlalio.youtube.CarViewPaneActivity.class))
                        && android.Manifest.permission.DUMP.equals(activity.permission);
                if (!activity.enabled || !activity.exported || !activity.applicationInfo.enabled || (!ownedDump && activity.permission != null
                        && context.checkSelfPermission(activity.permission) != PackageManager.PERMISSION_GRANTED)) resolved = null;
            } catch (PackageManager.NameNotFoundException ex) {
                resolved = null;
            }
        }
        // Null here makes showLoading show an error and stops startDisplay and launchActivity.
        component = resolved;
    }

    public void scheduleUpdate() {
        // While the pane grid is being dragged, the resize runs at once with no delay.
        if (pane.paneGrid.isDragging()) {
            resizeSurface();
            return;
        }
        // Otherwise, calls within 80 ms collapse into one posted updateTask.
        if (!updateScheduled) {
            updateScheduled = true;
            pane.mainHandler.postDelayed(updateTask, 80);
        }
    }

    public void showLoading() {
        if (component == null) {
            showError();
            return;
        }
        String text = getContext().getString(R.string.launcher_loading, appInfo.packageName);
        statusText.setText(text);
        retryButton.setVisibility(GONE);
        overlay.setVisibility(VISIBLE);
    }

    public void showError() {
        // Picks the missing message when no component resolved and the unavailable message
        // otherwise; a pane with no chosen app shows the choose-app text instead.
        String text = getContext().getString(component == null ? R.string.launcher_missing : R.string.launcher_unavailable, appInfo.packageName);
        statusText.setText(text);
        if (appInfo.component == null) statusText.setText(R.string.launcher_ui_choose_app);
        retryButton.setVisibility(VISIBLE);
        overlay.setVisibility(VISIBLE);
    }

    public int getDpi() {
        // Per-app density read from preferences keyed by className, 160 by default and clamped to
        // 80..320, so a stored 400 becomes 320 and 50 becomes 80.
        String key = "app_dpi." + appInfo.className;
        int dpi = pane.prefs.getInt(key, 160);
        return Math.max(80, Math.min(320, dpi));
    }

    public void computeSurfaceSize(int width, int height) {
        // The maps flag is set when the component's class name equals MainActivity's.
        boolean maps = appInfo.component != null && com.garlalio.youtube.MainActivity.class.getName().equals(appInfo.component.getClassName());
        boolean tiktok = "com.ss.android.ugc.trill".equals(appInfo.className) || "com.zhiliaoapp.musically".equals(appInfo.className);
        int layoutWidth = Math.max(1, width);
        int layoutHeight = Math.max(1, height);
        // Minimum surface size: 960x720 for the two tiktok packages, 360x360 in the maps case and
        // 480x360 otherwise.
        float minWidth = tiktok ? 960f : maps ? 360f : 480f;
        float minHeight = tiktok ? 720f : 360f;
        // Scales up until both minimums are met, then limits the longer side to 2560, which can
        // bring the scale below 1 for very large views. A 400x300 view gets scale 1.2 and a
        // 480x360 surface; a 2000x100 view wants 3.6 but is capped at 1.28, giving 2560x128.
        float scale = Math.max(1f, Math.max(minWidth / layoutWidth, minHeight / layoutHeight));
        scale = Math.min(scale, 2560f / Math.max(layoutWidth, layoutHeight));
        surfaceWidth = Math.max(1, Math.round(layoutWidth * scale));
        surfaceHeight = Math.max(1, Math.round(layoutHeight * scale));
        textureView.getSurfaceTexture().setDefaultBufferSize(surfaceWidth, surfaceHeight);
    }

    public int toDisplayX(float x) {
        // Maps a view x to a surface pixel clamped to 0..surfaceWidth-1; with a 400 px wide view
        // and a 480 px surface, x = 200 gives 240.
        return Math.max(0, Math.min(surfaceWidth - 1, Math.round(x * surfaceWidth / Math.max(1, textureView.getWidth()))));
    }

    public int toDisplayY(float y) {
        // Same mapping for y, using the view height and surfaceHeight.
        return Math.max(0, Math.min(surfaceHeight - 1, Math.round(y * surfaceHeight / Math.max(1, textureView.getHeight()))));
    }
}
