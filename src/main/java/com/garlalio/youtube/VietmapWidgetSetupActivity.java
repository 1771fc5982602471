/*
 * Hosts a widget-setup flow whose state and steps live in a WidgetSetupHelper controller; the
 * activity forwards lifecycle events and activity results to it. Setup runs during onCreate
 * through a DispatchRunnable4, and every callback checks that the controller exists before using
 * it. Pausing stops the controller's refresh task and closes its phoneState. Three controller
 * flags are saved under the keys "BindingStarted", "WaitingForOverlay" and "OverlayScreenVisited".
 */
package com.garlalio.youtube;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.garlalio.internal.AppIntegrityChecker;
import com.garlalio.internal.LayoutOwner;
import com.garlalio.internal.DispatchRunnable4;
import com.garlalio.internal.MainHandlerHolder;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.SessionStore;
import com.garlalio.internal.WidgetSetupHelper;

public final class VietmapWidgetSetupActivity extends Activity {
    public WidgetSetupHelper controller;
    public boolean resumed;

    public static Intent buildIntent(Context context) {
        // The widget id comes from LayoutOwner only when a widget provider exists; otherwise the
        // extra holds the invalid id.
        int widgetId = LayoutOwner.hasWidgetProvider(context)
                ? LayoutOwner.ensureWidgetId(context)
                : AppWidgetManager.INVALID_APPWIDGET_ID;
        // The new-task flag allows a start from a non-activity context, and clear-top reuses an
        // instance already in the task.
        return new Intent(context, VietmapWidgetSetupActivity.class)
                .putExtra("VietmapAppWidgetId", widgetId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(AndroidUtil.localizedContext(base));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WidgetSetupHelper controller = this.controller;
        if (controller != null) {
            Activity activity = controller.activity;
            // Only the result of request 302 is handled, and only while the activity is not
            // finishing. Success continues to the overlay-permission check; anything else shows a
            // short toast and closes the activity.
            if (!activity.isFinishing() && requestCode == 302) {
                if (resultCode == RESULT_OK) {
                    controller.checkOverlayPermission();
                    return;
                }
                Toast.makeText(activity, "Ch\u01b0a li\u00ean k\u1ebft widget VIETMAP LIVE", Toast.LENGTH_SHORT).show();
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppIntegrityChecker.checkAppName(this);
        // The setup runnable is run right away on the calling thread rather than posted to the
        // main handler.
        DispatchRunnable4 setup = new DispatchRunnable4(10, this, savedInstanceState);
        Handler mainHandler = MainHandlerHolder.handler;
        setup.run();
    }

    @Override
    public void onPause() {
        resumed = false;
        WidgetSetupHelper controller = this.controller;
        if (controller != null) {
            // The controller is marked not resumed and its phoneState closed, and its pending
            // refresh is removed, so nothing updates while the activity is hidden.
            controller.resumed = false;
            SessionStore monitor = controller.phoneState;
            if (monitor != null) {
                monitor.close();
            }
            controller.handler.removeCallbacks(controller.refreshTask);
            // An overlay request still under way when the activity pauses is recorded as the
            // overlay screen having been visited.
            if (controller.overlayRequested) {
                controller.overlayPending = true;
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (controller != null) {
            // Resume handling is left to the controller, which can read the flags set during
            // onPause.
            controller.onActivityResumed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        WidgetSetupHelper controller = this.controller;
        if (controller != null) {
            outState.putBoolean("BindingStarted", controller.hasPendingCheck);
            outState.putBoolean("WaitingForOverlay", controller.overlayRequested);
            outState.putBoolean("OverlayScreenVisited", controller.overlayPending);
        }
        super.onSaveInstanceState(outState);
    }
}
