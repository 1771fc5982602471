/*
 * Starts or stops an HlpSocketClient session according to two preference keys. refreshBinding
 * compares the speed-bubble source against one fixed value. On a match it creates the client once
 * and schedules pollTask after one second. Otherwise it drops the session and callback, resets the
 * saved speed state, and stops the old client on a new thread. Preference changes reach
 * refreshBinding through a main-thread post, and sendMessage closes a socket whose send throws.
 */
package com.garlalio.internal;

import org.java_websocket.WebSocketImpl;
import org.java_websocket.WebSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class WazeBridgeManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final long POLL_INTERVAL_MS = 1000L;

    public static WazeBridgeManager instance;

    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable6 reloadTask = new DispatchRunnable6(this, 10);
    public final ScheduledTask pollTask = new ScheduledTask(this, 0);
    public HlpSocketClient wazeSession;
    /**
     * Cleared together with wazeSession whenever the binding is turned off.
     */
    public WebSocket wazeCallback;
    /**
     * -1 marks that nothing has been sent yet.
     */
    public long lastSentA = -1L;
    public long lastSentB = -1L;
    public long lastUpdate;

    public static void sendMessage(WebSocket socket, String message) {
        try {
            // Any runtime failure while sending closes the socket with code 1011 instead of
            // propagating.
            socket.send(message);
        } catch (RuntimeException ignored) {
            ((WebSocketImpl) socket).close(1011, "HLP send failed", false);
        }
    }

    public WazeBridgeManager(Context context) {
        this.context = context;
        // Saved speed state is reset before listening, and refreshBinding then applies the current
        // preferences.
        CarViewPrefs.saveWazeSpeedState(context, -1, -1, false, false, "{}");
        CarViewPrefs.getCarviewPreferences(context).registerOnSharedPreferenceChangeListener(this);
        refreshBinding();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only these two keys can change the binding. The post defers the work to the main looper.
        if ("vietmap_speed_widget_aa".equals(key)
                || "speed_bubble_source".equals(key)) {
            handler.post(new DispatchRunnable6(this, 10));
        }
    }

    public void refreshBinding() {
        handler.removeCallbacks(reloadTask);
        Context appContext = context;
        if (!CarViewPrefs.isVietmapSpeedWidgetAa(appContext)
                || !"waze".equals(CarViewPrefs.getSpeedBubbleSource(appContext))) {
            // The session is captured before the fields are cleared, so it can be stopped on its
            // own thread without blocking the main thread.
            HlpSocketClient session = wazeSession;
            wazeSession = null;
            wazeCallback = null;
            handler.removeCallbacks(pollTask);
            CarViewPrefs.saveWazeSpeedState(context, -1, -1, false, false, "{}");
            if (session != null) {
                new Thread(new LongPressRunnable(session, 1), "carview-waze-stop").start();
            }
            return;
        }
        // A client is created only when none exists. Removing pollTask before posting keeps a
        // single poll pending.
        if (wazeSession == null) {
            wazeSession = new HlpSocketClient(this);
            wazeSession.start();
            handler.removeCallbacks(pollTask);
            handler.postDelayed(pollTask, POLL_INTERVAL_MS);
        }
    }
}
