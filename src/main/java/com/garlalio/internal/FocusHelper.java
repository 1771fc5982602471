package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/** Small statics shared by the launcher, the speed readers and the component registry. */
public final class FocusHelper {
    private FocusHelper() {
    }

    /**
     * Stores what the Wyn reader saw: its speed in km/h (-1 for none) and whether the Wyn speed
     * bubble is on screen. Unchanged values are not written again.
     */
    public static void reportSpeed(Context context, int speed, boolean bubbleVisible) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("wyn_speed_reader", Context.MODE_PRIVATE);
        if (prefs.getInt("speed", -1) == speed && prefs.getBoolean("bubble_visible", false) == bubbleVisible) {
            return;
        }
        prefs.edit()
                .putInt("speed", speed)
                .putBoolean("bubble_visible", bubbleVisible)
                .putLong("updated_at", System.currentTimeMillis())
                .apply();
    }

    /** Hides the system bars over a full-screen view; a swipe shows them for a moment. */
    public static void applySystemUi(View view) {
        WindowInsetsController controller = view.getWindowInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    /** Opens this app's launcher entry in a new task. */
    public static void launchApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
