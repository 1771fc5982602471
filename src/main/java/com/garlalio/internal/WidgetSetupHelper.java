/*
 * Drives a setup screen that links the app to the widget of the app that LayoutOwner checks for.
 * Static helpers map connection state to string resources. UI helpers build dp-sized buttons and
 * text views, and refreshUi repaints the title, help text, panels and buttons from LayoutOwner,
 * AutoSupport, AutoRestoreState and phoneState. checkOverlayPermission either sends the user to
 * the overlay settings or starts the connection and finishes the activity, and onActivityResumed
 * completes that flow. refreshUi dereferences the view fields and phoneState, so these must be
 * assigned before it runs.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nghien.carviewapp.duodirect.auto.R;

public final class WidgetSetupHelper {
    public final Activity activity;
    public Button actionButton;
    public boolean connected;
    public LinearLayout connectionPanel;
    public TextView helpView;
    public LinearLayout helpPanel;
    public final Handler handler;
    public final ScheduledTask refreshTask;
    public boolean hasPendingCheck;
    public boolean overlayPending;
    public boolean overlayRequested;
    public Button panelButton;
    public SessionStore phoneState;
    public Button primaryButton;
    public boolean resumed;
    public int setupState = 0;
    public TextView titleView;

    public WidgetSetupHelper(Activity activity) {
        // The handler is bound to the main looper, so refreshTask callbacks posted to it run on
        // the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        this.refreshTask = new ScheduledTask(this, 20);
        this.activity = activity;
    }

    /**
     * Checks run in order of precedence: connected wins, states 2 and 3 mean connecting, and
     * otherwise saved picks the string. For example, state 3 with connected false and saved true
     * gives the connecting text.
     */
    public static int getConnectionText(int state, boolean connected, boolean saved) {
        if (connected) {
            return R.string.vietmap_connection_connected;
        }
        if (state == 2 || state == 3) {
            return R.string.vietmap_native_connecting;
        }
        return saved ? R.string.vietmap_connection_saved : R.string.vietmap_connection_not_setup;
    }

    public static int getStatusText(Context context) {
        // Without a widget provider, the result comes from auto support and the restore state;
        // with one, it depends only on the stored widget id.
        if (!LayoutOwner.isVietmapInstalled(context)) {
            return R.string.vietmap_native_missing;
        }
        if (!LayoutOwner.hasWidgetProvider(context)) {
            if (!AutoSupport.isSupported()) {
                return R.string.vietmap_native_unsupported;
            }
            AutoRestoreState restoreState = AutoRestoreState.getInstance(context);
            boolean connected = AutoSupport.isConnected(context);
            return getConnectionText(restoreState.state, connected, restoreState.isPaired());
        }
        // The widget counts as connected only while the stored id still points at the VIETMAP provider.
        int widgetId = context.getSharedPreferences("vietmap_speed_widget", Context.MODE_PRIVATE).getInt("appwidget_id", 0);
        // A stored value of 0 means no id is stored, and the widget manager returns null for an id
        // it has not bound.
        if (widgetId != 0) {
            try {
                AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(context).getAppWidgetInfo(widgetId);
                if (appWidgetInfo != null && LayoutOwner.VIETMAP_PROVIDER.equals(appWidgetInfo.provider)) {
                    return R.string.vietmap_connection_connected;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // Reached when no id is stored, when the lookup throws, or when the provider is missing or
        // different.
        return R.string.vietmap_connection_not_setup;
    }

    /**
     * States are checked in a fixed order; any state other than 8, 9, 2, 3 or 6 falls through to
     * the saved flag. For example, state 0 with saved false gives the step-by-step connection
     * help.
     */
    public static int getHintText(int state, boolean saved) {
        if (state == 8) {
            return R.string.vietmap_native_wifi_off;
        }
        if (state == 9) {
            return R.string.vietmap_native_debug_off;
        }
        if (state == 2) {
            return R.string.vietmap_native_search_help;
        }
        if (state == 3) {
            return R.string.launcher_pair_busy;
        }
        if (state == 6) {
            return R.string.launcher_pair_failed;
        }
        return saved ? R.string.vietmap_native_reconnect_help : R.string.vietmap_native_step_connection_help;
    }

    public final void checkOverlayPermission() {
        Activity activity = this.activity;
        // The status notification is cancelled first, on both branches.
        LayoutOwner.cancelStatusNotification(activity);
        if (!Settings.canDrawOverlays(activity)) {
            // overlayPending is cleared here, so onActivityResumed acts on the settings result
            // only after overlayPending has also become true.
            this.overlayRequested = true;
            this.overlayPending = false;
            Toast.makeText(activity, "Cho phép CarView hiển thị trên ứng dụng khác để giữ widget VIETMAP LIVE chạy nền", Toast.LENGTH_LONG).show();
            try {
                // The package: URI opens the overlay settings for this app. If startActivity
                // throws a RuntimeException, the request is dropped and the activity finishes.
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            } catch (RuntimeException ignored) {
                this.overlayRequested = false;
                activity.finish();
                return;
            }
        }

        // With the permission already granted, a ConnectionListener is run through
        // SpeedWidgetController.runOnMain before the activity closes.
        SpeedWidgetController.runOnMain(new ConnectionListener(activity, 12));
        Toast.makeText(activity, "Đã kết nối tốc độ và cảnh báo VIETMAP LIVE với CarView AA", Toast.LENGTH_SHORT).show();
        activity.finish();
    }

    public final int dpToPx(int dp) {
        // Rounds density times dp, so 52 dp at density 2.75 gives 143 px.
        return Math.round(this.activity.getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Appends a full-width button with a 10 dp top margin and a 52 dp minimum height. The runnable
     * is wrapped in a ButtonClickListener3 of kind 21, and the tint is cleared after the
     * background is set so the drawable shows unchanged.
     */
    public final Button addActionButton(LinearLayout linearLayout, int textRes, Runnable runnable) {
        Button button = new Button(this.activity);
        button.setText(textRes);
        button.setAllCaps(false);
        button.setTextSize(16.0f);
        button.setTextColor(-1510145);
        button.setBackgroundResource(R.drawable.bg_vietmap_action);
        button.setBackgroundTintList(null);
        button.setMinHeight(dpToPx(52));
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new ButtonClickListener3(21, runnable));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = dpToPx(10);
        linearLayout.addView(button, layoutParams);
        return button;
    }

    public final TextView createTextView(boolean bold, int textRes, int textSize) {
        TextView textView = new TextView(this.activity);
        textView.setText(textRes);
        // TextView.setTextSize with a single argument reads the size in sp.
        textView.setTextSize(textSize);
        textView.setTextColor(-1510145);
        if (bold) {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return textView;
    }

    public final void onActivityResumed() {
        this.resumed = true;
        // While connected, any queued refreshTask is removed before it runs immediately, so one
        // resume produces one refresh; the overlay flow is skipped.
        if (this.connected) {
            Handler handler = this.handler;
            ScheduledTask scheduledTask = this.refreshTask;
            handler.removeCallbacks(scheduledTask);
            scheduledTask.run();
            return;
        }

        // Both flags must be set. The request flag is cleared before the check, so returning to
        // the screen again does not repeat the result toast or the connection.
        if (this.overlayRequested && this.overlayPending) {
            this.overlayRequested = false;
            Activity activity = this.activity;
            if (Settings.canDrawOverlays(activity)) {
                SpeedWidgetController.runOnMain(new ConnectionListener(activity, 12));
                Toast.makeText(activity, "Đã bật kết nối nền VIETMAP LIVE cho CarView AA", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Chưa cấp quyền hiển thị trên ứng dụng khác; VIETMAP LIVE chỉ cập nhật khi CarView đang mở", Toast.LENGTH_LONG).show();
            }
            activity.finish();
        }
    }

    public final void refreshUi() {
        Activity activity = this.activity;
        // A finishing or destroyed activity is left alone, so views are never updated after
        // teardown.
        if (!activity.isFinishing()) {
            if (!activity.isDestroyed()) {

                boolean isVietmapInstalled = LayoutOwner.isVietmapInstalled(activity);
                boolean isSupportedAutomotive = AutoSupport.isSupported();

                // The short-circuit calls AutoSupport.isConnected only when the app is installed
                // and supported; otherwise isConnected is false.
                boolean isConnected = isVietmapInstalled && isSupportedAutomotive && AutoSupport.isConnected(activity);
                AutoRestoreState restoreState = AutoRestoreState.getInstance(activity);
                boolean isPaired = restoreState.isPaired();
                int statusText = R.string.vietmap_native_missing;

                // The status defaults to the missing text, becomes the unsupported text when the
                // app is installed but not supported, and otherwise comes from getConnectionText.
                // For example, installed, supported, paired, not connected, state 6 gives the
                // saved title and the pair-failed hint.
                if (isVietmapInstalled) {
                    if (isSupportedAutomotive) {
                        statusText = getConnectionText(restoreState.state, isConnected, isPaired);
                    } else {
                        statusText = R.string.vietmap_native_unsupported;
                    }
                }

                this.titleView.setText(statusText);
                this.titleView.setTextColor(isConnected ? -9379672 : isPaired ? -4396289 : -11126);
                int hintText = isConnected ? R.string.vietmap_native_connected_help : getHintText(restoreState.state, isPaired);
                this.helpView.setText(hintText);
                // 0 and 8 are View.VISIBLE and View.GONE, so the help text and both panels show
                // only when the app is installed and supported.
                int helpVisibility = isVietmapInstalled && isSupportedAutomotive ? 0 : 8;
                this.helpView.setVisibility(helpVisibility);
                this.primaryButton.setText(isVietmapInstalled ? R.string.open_vietmap : R.string.vietmap_native_install);
                connectionPanel.setVisibility(helpVisibility);
                helpPanel.setVisibility(helpVisibility);
                panelButton.setText(phoneState.isRunning() ? R.string.launcher_phone_panel_on : R.string.launcher_phone_panel_off);
                actionButton.setText(isConnected ? R.string.vietmap_native_manage_connection : R.string.vietmap_native_connection_title);
                actionButton.setBackgroundResource(isConnected ? R.drawable.bg_vietmap_action : R.drawable.bg_primary_button);
                actionButton.setBackgroundTintList(null);
                actionButton.setTextColor(isConnected ? -1510145 : -16310490);
                // The primary button takes the primary style when connected or not installed; the
                // action button takes the primary style only when not connected, so the two swap
                // styles as the connection changes.
                primaryButton.setBackgroundResource(isConnected || !isVietmapInstalled ? R.drawable.bg_primary_button : R.drawable.bg_vietmap_action);
                primaryButton.setBackgroundTintList(null);
                primaryButton.setTextColor(isConnected || !isVietmapInstalled ? -16310490 : -1510145);

                if (isConnected) {
                    // Once connected, the pending status notification is cleared.
                    LayoutOwner.cancelStatusNotification(activity);
                }
            }
        }
    }
}
