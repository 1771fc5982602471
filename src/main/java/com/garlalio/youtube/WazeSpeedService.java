/*
 * Reads a speed value from the accessibility windows of the "com.wynauto.wyn" package and passes
 * it to FocusHelper.reportSpeed. Every accessibility event calls scanWindows, which checks each
 * window of that package, skips windows that cover most of the screen, and looks in node content
 * descriptions for a "km/h" line followed by a number. The speedPoller task is posted on
 * connection and removed on unbind and destroy. Those three lifecycle points also write the
 * connection flag and a timestamp to the "wyn_speed_reader" preferences. NO_SPEED is reported with
 * false whenever nothing is found or the service goes away.
 */
package com.garlalio.youtube;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.garlalio.internal.AppIntegrityChecker;
import com.garlalio.internal.FocusHelper;
import com.garlalio.internal.ScheduledTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class WazeSpeedService extends AccessibilityService {
    public static final int NO_SPEED = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ScheduledTask speedPoller = new ScheduledTask(this, 21);

    /**
     * Walks the tree depth-first in pre-order and skips null children. It does not descend past
     * depth 24 and refuses new nodes once the list holds more than 400, so at most 401 nodes are
     * collected.
     */
    public static void collectNodes(
        AccessibilityNodeInfo node,
        ArrayList nodes,
        int depth
    ) {
        if (
            node == null ||
            depth > 24 ||
            nodes.size() > 400
        ) return;
        nodes.add(node);
        for (int i = 0; i < node.getChildCount(); i++) {
            collectNodes(node.getChild(i), nodes, depth + 1);
        }
    }

    public final boolean readSpeedFromWindow(
        AccessibilityWindowInfo window,
        AccessibilityNodeInfo root
    ) {
        // Windows covering 60% or more of the screen are skipped.
        Rect bounds = new Rect();
        window.getBoundsInScreen(bounds);
        if (bounds.isEmpty()) return false;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Casting one operand to long keeps the products from overflowing int.
        long screenArea = metrics.widthPixels * (long) metrics.heightPixels;
        long windowArea = bounds.width() * (long) bounds.height();
        // Example: on a 1080x2400 screen, a 1080x1400 window gives 151,200,000 against 155,520,000
        // and is read, while a 1080x1500 window gives 162,000,000 and is skipped. A zero screen
        // area disables this check.
        if (screenArea > 0 && windowArea * 100 >= screenArea * 60) {
            return false;
        }
        ArrayList nodes = new ArrayList();
        collectNodes(root, nodes, 0);
        // The first node whose description mentions "km/h" in any letter case decides the result.
        // True is returned even when no number follows, in which case NO_SPEED is reported with
        // true.
        for (Iterator i = nodes.iterator(); i.hasNext();) {
            CharSequence description =
                ((AccessibilityNodeInfo) i.next()).getContentDescription();
            if (description == null) continue;
            String text = description.toString();
            if (!text.toLowerCase(Locale.ROOT).contains("km/h")) continue;
            String[] lines = text.split("\\n");
            // The speed is the number on the line after the "km/h" line.
            int speed = NO_SPEED;
            for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
                String line = lines[lineIndex].trim();
                if (
                    !line.toLowerCase(Locale.ROOT).contains("km/h")
                ) continue;
                // Example: "Speed\nkm/h\n57" yields 57, while "km/h\n250", "km/h\nabc" or a "km/h"
                // on the last line leave NO_SPEED, because only 1 to 200 is accepted.
                if (lineIndex + 1 < lines.length) {
                    try {
                        int value = Integer
                            .parseInt(lines[lineIndex + 1].trim());
                        if (value > 0 && value <= 200) speed = value;
                    } catch (NumberFormatException ignored) {
                    }
                }
                // Only the first "km/h" line is examined, even if its next line does not parse.
                break;
            }
            FocusHelper.reportSpeed(this, speed, true);
            return true;
        }
        return false;
    }

    /**
     * Each window of the package that yields a reading reports on its own, so one scan may report
     * more than once; false is reported only when no window matched.
     */
    public final void scanWindows() {
        boolean found = false;
        try {
            List windows = getWindows();
            if (windows == null) {
                // A null window list counts as no reading.
                FocusHelper.reportSpeed(this, NO_SPEED, false);
                return;
            }
            for (Iterator i = windows.iterator(); i.hasNext();) {
                AccessibilityWindowInfo window =
                    (AccessibilityWindowInfo) i.next();
                AccessibilityNodeInfo root = window.getRoot();
                // Windows whose root belongs to another package, or has no package name, are
                // skipped before any tree walk.
                if (
                    root == null ||
                    root.getPackageName() == null ||
                    !"com.wynauto.wyn"
                        .contentEquals(root.getPackageName()) ||
                    !readSpeedFromWindow(window, root)
                ) continue;
                found = true;
            }
        } catch (RuntimeException error) {
            // A speed already found stays reported.
        }
        if (!found) {
            FocusHelper.reportSpeed(this, NO_SPEED, false);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        scanWindows();
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // The integrity check runs before the service configures itself.
        AppIntegrityChecker.enforceIntegrity(this);
        AccessibilityServiceInfo info = getServiceInfo();
        if (info == null) {
            info = new AccessibilityServiceInfo();
        }
        // Only window and window-content changes are delivered, and only from the watched package,
        // so each such change triggers a scan.
        info.eventTypes =
            AccessibilityEvent.TYPE_WINDOWS_CHANGED |
            AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Retrieving interactive windows is what lets getWindows return this package's windows,
        // and including unimportant views exposes nodes that would otherwise be hidden.
        info.flags |=
            AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS |
            AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS |
            AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;
        info.packageNames = new String[] { "com.wynauto.wyn" };
        // A zero timeout delivers events without batching delay.
        info.notificationTimeout = 0;
        setServiceInfo(info);
        getApplicationContext()
            .getSharedPreferences("wyn_speed_reader", MODE_PRIVATE)
            .edit()
            .putBoolean("service_connected", true)
            .putLong("updated_at", System.currentTimeMillis())
            .apply();
        // Restart the periodic scan.
        handler.removeCallbacks(speedPoller);
        handler.post(speedPoller);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops polling and reports no speed with false, so listeners do not keep a stale value
        // after the service unbinds.
        handler.removeCallbacks(speedPoller);
        FocusHelper.reportSpeed(this, NO_SPEED, false);
        getApplicationContext()
            .getSharedPreferences("wyn_speed_reader", MODE_PRIVATE)
            .edit()
            .putBoolean("service_connected", false)
            .putLong("updated_at", System.currentTimeMillis())
            .apply();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Repeats the unbind cleanup, since destroy can happen without a prior unbind; it stops
        // polling, clears the speed and records the disconnection.
        handler.removeCallbacks(speedPoller);
        FocusHelper.reportSpeed(this, NO_SPEED, false);
        getApplicationContext()
            .getSharedPreferences("wyn_speed_reader", MODE_PRIVATE)
            .edit()
            .putBoolean("service_connected", false)
            .putLong("updated_at", System.currentTimeMillis())
            .apply();
        super.onDestroy();
    }
}
