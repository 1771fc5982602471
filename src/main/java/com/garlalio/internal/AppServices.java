package com.garlalio.internal;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.garlalio.youtube.ILauncherDisplay;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The launcher's link to the phone's pane displays: one ProjectionSession that starts the
 * shell-side display helper and hands back its ILauncherDisplay. Used on the main thread;
 * listeners run after every state change.
 */
public final class AppServices {
    public static AppServices instance;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Set<Runnable> listeners = new CopyOnWriteArraySet<>();
    public final Set<Object> boundWidgets = new HashSet<>();
    public ProjectionSession session;
    public volatile ILauncherDisplay launcherDisplay;
    /** The launcher layout (DuoLauncherLayout) in use on screen, or null. */
    public Object activeClient;
    /** The owner of the phone-panel request while another feature holds it (SessionStore). */
    public Object panelOwner;
    public boolean connecting;
    public boolean wasConnected;
    /** The helper cannot switch the phone's panel off (it answered FALLBACK). */
    public boolean powerUnavailable;
    /** Panes may be used without a link (no such source is offered yet). */
    public boolean fallbackAvailable;
    public boolean permissionOverride;
    public boolean busy;
    public volatile boolean stopped;

    private AppServices(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The live instance; a new one after shutdown. */
    public static synchronized AppServices getInstance(Context context) {
        if (instance == null || instance.stopped) instance = new AppServices(context);
        return instance;
    }

    public SharedPreferences prefs() {
        return context.getSharedPreferences("launcher_connection", Context.MODE_PRIVATE);
    }

    public void addListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** Tells every listener that the state changed. */
    public void updateState() {
        for (Runnable listener : listeners) listener.run();
    }

    public boolean isConnected() {
        ILauncherDisplay display = launcherDisplay;
        return display != null && session != null && !session.closed && display.asBinder().isBinderAlive();
    }

    /** A route to the helper exists: a saved ADB identity, the adb shell itself, or a live link. */
    public boolean isReady() {
        return isConnected() || AutoRestoreState.getInstance(context).hasIdentityFile() || DebugEnvironment.isAdbShellUid();
    }

    public boolean isSetupRequired() {
        return !isReady();
    }

    public boolean isAvailable() {
        return !stopped && (connecting || isConnected());
    }

    public boolean isEnabled() {
        return !stopped && LauncherState.isLauncherEnabled(context);
    }

    /** A launcher layout is on screen and in use. */
    public boolean isActive() {
        return activeClient != null;
    }

    public boolean isPermissionGranted() {
        return context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
    }

    /** The phone's own panel is switched off for the car (the helper reported DARK). */
    public boolean isPanelShown() {
        return isConnected() && session.darkMode;
    }

    /** false: the next helper connection starts with the phone panel off. */
    public void setPanelVisible(boolean visible) {
        if (session != null) session.panelOffOnStart = !visible;
    }

    /** The keep_phone_on setting: with it the phone panel stays on while the car uses the panes. */
    public void setKeepOn(boolean keepOn) {
        prefs().edit().putBoolean("keep_phone_on", keepOn).apply();
        if (session != null && panelOwner == null) {
            session.panelOffOnStart = !keepOn;
            session.onPanelStateChanged(!keepOn);
        }
        updateState();
    }

    public void setClient(Object layout, boolean active) {
        if (active) {
            activeClient = layout;
        } else if (activeClient == layout) {
            activeClient = null;
        }
        updateState();
    }

    /** Records the car widgets that show the launcher. */
    public void setWidgetBound(Object widget, boolean bound) {
        if (bound) boundWidgets.add(widget);
        else boundWidgets.remove(widget);
    }

    /** The car side is (in)active: an active one starts the link. */
    public void setActive(Context context, boolean active) {
        if (active) reconnect();
        else updateState();
    }

    /** Drops a session that ended on its own and reports that change; otherwise nothing changed. */
    public void refresh() {
        if (session != null && session.closed) {
            session = null;
            launcherDisplay = null;
            connecting = false;
            updateState();
        }
    }

    /** Starts the helper connection when there is none and a route exists. */
    public void reconnect() {
        refresh();
        if (stopped || session != null || !isReady()) return;
        connecting = true;
        powerUnavailable = false;
        session = new ProjectionSession(context, new BluetoothAddressProbe(context), this::onFailed, this::onReady,
                true, !prefs().getBoolean("keep_phone_on", false), null);
        updateState();
    }

    /** A tap on retry or connect: a fresh attempt. */
    public void onUserAction() {
        reconnect();
    }

    public void onReady(Object display) {
        mainHandler.post(() -> {
            if (stopped || session == null || session.closed) return;
            launcherDisplay = (ILauncherDisplay) display;
            connecting = false;
            wasConnected = true;
            updateState();
        });
    }

    public void onFailed(Object fallback) {
        mainHandler.post(() -> {
            powerUnavailable = Boolean.TRUE.equals(fallback);
            connecting = false;
            updateState();
        });
    }

    public void disconnect() {
        ProjectionSession current = session;
        session = null;
        launcherDisplay = null;
        connecting = false;
        if (current != null) current.close();
        updateState();
    }

    /** The car screen that used the panes is gone. */
    public void release() {
        activeClient = null;
        boundWidgets.clear();
        disconnect();
    }

    /** Ends this instance for good; getInstance makes a new one. */
    public void shutdown() {
        stopped = true;
        release();
        listeners.clear();
    }
}
