package com.garlalio.internal;

import android.app.ActivityOptions;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.garlalio.youtube.VietmapWidgetSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LayoutOwner implements SharedPreferences.OnSharedPreferenceChangeListener, AutoCloseable {
    /**
     * applyLayout never reads these limits; buildWidgetOptions reports them as both minimum and
     * maximum, so the widget is given a fixed 320 by 110 dp size.
     */
    private static final int WIDGET_MIN_WIDTH_DP = 320;

    private static final int WIDGET_MIN_HEIGHT_DP = 110;
    /**
     * Caps the top inset in getMinY and the right-hand inset in getMaxX, and each is also limited
     * to half of the free space.
     */
    private static final int POSITION_TOP_MARGIN_DP = 10;
    /**
     * Host id passed to AppWidgetHost in ensureWidgetId, so every id it allocates or deletes
     * belongs to this host.
     */
    private static final int WIDGET_HOST_ID = 22093;

    /**
     * Compared with the provider of the bound widget id in ensureWidgetId, refreshState and
     * canShowSpeed, and with installed providers in hasWidgetProvider.
     */
    public static final ComponentName VIETMAP_PROVIDER = new ComponentName(
            "vn.vietmap.live",
            "vn.vietmap.live.homewidget.VMAlertWidgetProvider"
    );

    /**
     * Affects drag handle visibility in applyStyle and applyLayout, whether onTap posts a
     * notification, and whether applyLayout limits the scale to the container.
     */
    public final boolean isPrimary;
    public final Context appContext;
    public final Context viewContext;
    public final FrameLayout container;
    /**
     * All retry, poll and preference reactions are posted here, so the view changes they make run
     * on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AppWidgetManager appWidgetManager;
    public final SharedPreferences vietmapPrefs;
    public final SharedPreferences settingsPrefs;
    public final SharedPreferences wazePrefs;
    public final SharedPreferences wynPrefs;
    public final LocationManager locationManager;
    public final BubbleLocationListener locationListener;
    public final BubbleLayout bubbleRoot;
    public final FrameLayout contentFrame;
    public final LinearLayout speedPanel;
    public final LinearLayout titleRow;
    public final TextView titleView;
    public final LinearLayout speedRow;
    public final TextView limitView;
    public final LinearLayout currentSpeedBox;
    public final TextView currentSpeedView;
    public final TextView unitView;
    /**
     * Slot 0 stays visible as a placeholder whenever road alerts are shown; slot 1 is visible only
     * while its text holds a positive number.
     */
    public final LinearLayout[] cameraLayouts = new LinearLayout[2];
    public final ImageView[] cameraIcons = new ImageView[2];
    public final TextView[] cameraTexts = new TextView[2];
    public final TextView disconnectedView;
    public final SpeedBubbleView wazeView;
    public final SpeedBubbleView wynView;
    public final ImageButton dragHandle;
    /**
     * refreshState posts this with a 1500 ms delay. refreshState, setWidgetVisible, updateBubble,
     * setBubbleImage and close remove it first, so no more than one copy is pending.
     */
    public final BubbleTask retryRunnable = new BubbleTask(this, 8);
    /**
     * schedulePoll posts this with a 1000 ms delay after removing any pending copy.
     */
    public final BubbleTask pollRunnable = new BubbleTask(this, 9);
    public final SpeedWidgetHelper callback = new SpeedWidgetHelper(this, 1);
    public final LayoutChangeListener layoutListener = new LayoutChangeListener(this, 0);
    /**
     * Zero means no id has been allocated yet; refreshState allocates one lazily when the widget
     * path becomes available.
     */
    public int widgetId;
    /**
     * Read only by canShowSpeed; the code shown never sets it to false.
     */
    public boolean widgetEligible = true;

    /**
     * Set on the first setWidgetVisible call, so that call runs even when the requested value
     * equals the default false of visible.
     */
    public boolean initialized;
    public boolean visible;
    public boolean closed;
    public boolean active;
    /**
     * True while the bubble is in move mode; set only through setExpanded. It gates dragBy and
     * flingBy and switches applyStyle to the accent colours.
     */
    public boolean dragEnabled;
    /**
     * True once contentFrame holds the speed panel or a bitmap. showDisconnectedState and the hide
     * paths clear it, and refreshState keeps retrying while it is false.
     */
    public boolean bubbleShown;
    /**
     * Once true, refreshState does not post the status notification again; nothing shown here
     * resets it.
     */
    public boolean notificationShown;
    public boolean pendingUpdate;
    /**
     * Zero means no poll session; schedulePoll stamps it with elapsedRealtime, and clearPoll
     * returns it to zero.
     */
    public long pollStartTime;
    public long pollCount;
    public boolean flagA;
    public boolean flagB;
    /**
     * Tracks whether locationListener is registered, so stopLocationUpdates removes it only when
     * it is.
     */
    public boolean locationRequested;
    public View overlayView;
    /**
     * When non-null, the drag handle is always shown, applyLayout gives it at least 40 dp per
     * side, and the handle-fitting loop in applyLayout runs.
     */
    public UiActionTask alertInfo;
    public ImageView imageView;
    /**
     * Non-null while contentFrame shows a captured image; applyLayout then sizes the frame from
     * its aspect ratio and drops the rounded background.
     */
    public Bitmap bubbleBitmap;

    /**
     * Builds the whole view tree in a fixed order, attaches it to layoutContainer, registers
     * listeners, and ends with setWidgetVisible, which decides what the bubble first shows.
     */
    public LayoutOwner(Context context, FrameLayout layoutContainer, boolean isPrimary) {
        this.isPrimary = isPrimary;
        appContext = context.getApplicationContext();
        viewContext = layoutContainer.getContext();
        container = layoutContainer;
        appWidgetManager = AppWidgetManager.getInstance(appContext);
        vietmapPrefs = appContext.getSharedPreferences("vietmap_speed_widget", Context.MODE_PRIVATE);
        settingsPrefs = CarViewPrefs.getCarviewPreferences(appContext);
        wazePrefs = appContext.getApplicationContext().getSharedPreferences("waze_speed_reader", Context.MODE_PRIVATE);
        wynPrefs = appContext.getApplicationContext().getSharedPreferences("wyn_speed_reader", Context.MODE_PRIVATE);
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new BubbleLocationListener(this);
        // BubbleLayout receives this owner as well as the context, so it can call back into it.
        bubbleRoot = new BubbleLayout(this, viewContext, isPrimary);
        bubbleRoot.setOrientation(LinearLayout.HORIZONTAL);
        bubbleRoot.setGravity(Gravity.CENTER_VERTICAL);
        bubbleRoot.setElevation(dp(10));
        bubbleRoot.setPadding(dp(4), dp(4), dp(4), dp(4));
        contentFrame = new FrameLayout(viewContext);
        contentFrame.setClipChildren(true);
        contentFrame.setClipToPadding(true);
        // The rounded background plus setClipToOutline crops children to the 16 dp corners;
        // applyLayout turns the clipping off for bitmaps and compact vertical mode.
        contentFrame.setBackground(roundedBackground(applyTransparency(Color.rgb(18, 22, 26)), Color.TRANSPARENT, 0, dp(16)));
        contentFrame.setClipToOutline(true);
        // Starting size only; applyLayout replaces both dimensions from the scale and the content
        // mode.
        bubbleRoot.addView(contentFrame, new LinearLayout.LayoutParams(dp(176), dp(84)));
        speedPanel = new LinearLayout(viewContext);
        speedPanel.setOrientation(LinearLayout.VERTICAL);
        speedPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        speedPanel.setPadding(dp(7), dp(2), dp(7), dp(2));
        titleRow = new LinearLayout(viewContext);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(viewContext);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setText("VIETMAP LIVE");
        titleView.setTextColor(Color.rgb(220, 225, 232));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleRow.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(16)));
        speedPanel.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(18)));
        speedRow = new LinearLayout(viewContext);
        speedRow.setOrientation(LinearLayout.HORIZONTAL);
        speedRow.setGravity(Gravity.CENTER);
        speedPanel.addView(speedRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(62)));
        limitView = new TextView(viewContext);
        limitView.setGravity(Gravity.CENTER);
        limitView.setText("--");
        limitView.setTextColor(Color.rgb(18, 22, 26));
        limitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f);
        limitView.setTypeface(Typeface.DEFAULT_BOLD);
        limitView.setBackground(roundedBackground(Color.WHITE, Color.rgb(224, 45, 45), 4, dp(32)));
        limitView.setContentDescription("Giới hạn tốc độ VIETMAP LIVE");
        speedRow.addView(limitView, new LinearLayout.LayoutParams(dp(54), dp(54)));
        currentSpeedBox = new LinearLayout(viewContext);
        currentSpeedBox.setOrientation(LinearLayout.VERTICAL);
        currentSpeedBox.setGravity(Gravity.CENTER);
        currentSpeedBox.setBackground(roundedBackground(Color.WHITE, Color.rgb(42, 117, 220), 3, dp(30)));
        currentSpeedBox.setContentDescription("Tốc độ hiện tại từ VIETMAP LIVE");

        currentSpeedView = new TextView(viewContext);
        currentSpeedView.setGravity(Gravity.CENTER);
        currentSpeedView.setText("--");
        currentSpeedView.setTextColor(Color.rgb(18, 22, 26));
        currentSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        currentSpeedView.setTypeface(Typeface.DEFAULT_BOLD);
        currentSpeedView.setIncludeFontPadding(false);
        currentSpeedBox.addView(currentSpeedView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(26)));

        unitView = new TextView(viewContext);
        unitView.setGravity(Gravity.CENTER);
        unitView.setText("km/h");
        unitView.setTextColor(Color.rgb(45, 51, 58));
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f);
        unitView.setTypeface(Typeface.DEFAULT_BOLD);
        unitView.setIncludeFontPadding(false);
        currentSpeedBox.addView(unitView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(10)));
        LinearLayout.LayoutParams speedBoxParams = new LinearLayout.LayoutParams(dp(54), dp(54));
        speedBoxParams.setMarginStart(dp(10));
        speedRow.addView(currentSpeedBox, speedBoxParams);
        // Builds two alert slots. Slot 0 starts visible with a faded camera icon and a "--" label;
        // slot 1 starts gone and empty until setCameraAlert fills it.
        int index = 0;
        while (index < cameraLayouts.length) {
            LinearLayout alertLayout = new LinearLayout(viewContext);
            alertLayout.setOrientation(LinearLayout.VERTICAL);
            alertLayout.setGravity(Gravity.CENTER);
            alertLayout.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
            ImageView alertIcon = new ImageView(viewContext);
            alertIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (index == 0) {
                alertIcon.setImageResource(R.drawable.ic_speed_camera);
                alertIcon.setAlpha(0.45f);
            }
            alertLayout.addView(alertIcon, new LinearLayout.LayoutParams(dp(36), dp(36)));
            TextView alertText = new TextView(viewContext);
            alertText.setGravity(Gravity.CENTER);
            alertText.setTextColor(Color.WHITE);
            alertText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            alertText.setTypeface(Typeface.DEFAULT_BOLD);
            alertText.setSingleLine(true);
            if (index == 0) {
                alertText.setText("--");
            }
            alertLayout.addView(alertText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(20)));
            LinearLayout.LayoutParams alertParams = new LinearLayout.LayoutParams(dp(74), dp(58));
            alertParams.setMarginStart(dp(4));
            speedRow.addView(alertLayout, alertParams);
            // applyLayout, setCameraAlert and updateCameraVisibility address the slots through
            // these parallel arrays by the same index.
            cameraLayouts[index] = alertLayout;
            cameraIcons[index] = alertIcon;
            cameraTexts[index] = alertText;
            index = index + 1;
        }

        int cornerRadius = dp(18);
        TextView connectView = new TextView(viewContext);
        connectView.setGravity(Gravity.CENTER);
        connectView.setTextColor(Color.WHITE);
        connectView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        connectView.setTypeface(Typeface.DEFAULT_BOLD);
        connectView.setText("VM\nKẾT NỐI");
        connectView.setBackground(roundedBackground(applyTransparency(Color.rgb(35, 43, 48)), Color.rgb(95, 115, 125), 2, cornerRadius));
        // disconnectedView is the default child of contentFrame; showDisconnectedState puts it
        // back after other content is removed.
        disconnectedView = connectView;
        disconnectedView.setContentDescription("Kết nối widget cảnh báo VIETMAP LIVE trên điện thoại");
        disconnectedView.setOnClickListener(new ActionClickListener(this, 17));
        contentFrame.addView(disconnectedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the source reported by isWazeSource or isWynSource is placed in contentFrame by
        // updateBubble; the other view stays detached.
        wazeView = new SpeedBubbleView(
                viewContext,
                R.string.waze_websocket_waiting_short,
                R.string.waze_websocket_data_short,
                R.string.waze_speed_content_description,
                viewContext.getString(R.string.waze_bubble_title)
        );
        wynView = new SpeedBubbleView(
                viewContext,
                R.string.wyn_enable_accessibility_short,
                R.string.wyn_open_bubble_short,
                R.string.wyn_speed_content_description,
                null
        );
        dragHandle = new ImageButton(viewContext);
        dragHandle.setImageResource(R.drawable.ic_drag_indicator);
        dragHandle.setPadding(dp(5), dp(9), dp(5), dp(9));
        dragHandle.setContentDescription("Chọn di chuyển bong bóng VIETMAP LIVE");
        // The handle is a visual marker only; it takes no clicks or focus of its own.
        dragHandle.setClickable(false);
        dragHandle.setFocusable(false);
        LinearLayout.LayoutParams handleParams = new LinearLayout.LayoutParams(dp(30), dp(48));
        handleParams.setMarginStart(dp(4));
        bubbleRoot.addView(dragHandle, handleParams);
        // Runs before attachment so handle visibility and the frame background are correct on the
        // first draw.
        applyStyle();
        // TOP|START gravity anchors the bubble at the origin; moveBubble places it with setX and
        // setY.
        container.addView(bubbleRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        bubbleRoot.addOnLayoutChangeListener(new LayoutChangeListener(this, 1));
        // The container listener is kept in a field so close can remove it; the bubble's own
        // listener goes away with the view.
        container.addOnLayoutChangeListener(layoutListener);
        // An id is allocated only when SpeedWidgetController reports the widget as available;
        // otherwise it stays 0 until refreshState needs it.
        widgetId = SpeedWidgetController.isWidgetAvailable(appContext) ? ensureWidgetId(appContext) : 0;
        // Registration comes after every view field is assigned, so a callback can never reach a
        // field that is still null.
        settingsPrefs.registerOnSharedPreferenceChangeListener(this);
        vietmapPrefs.registerOnSharedPreferenceChangeListener(this);
        wazePrefs.registerOnSharedPreferenceChangeListener(this);
        wynPrefs.registerOnSharedPreferenceChangeListener(this);
        SpeedWidgetController.runOnMain(new DispatchRunnable4(9, callback, appContext));
        updateCameraVisibility();
        // initialized is still false here, so this call always runs and either starts the bubble
        // through updateBubble or takes the hide path.
        setWidgetVisible(CarViewPrefs.isVietmapSpeedWidgetAa(appContext));
    }

    /** Returns the digits of the value as a number, or -1 when there are none. */
    public static int parseSpeed(String value) {
        if (value == null) {
            return -1;
        }

        try {
            // Every non-digit is dropped before parsing, so "60 km/h" gives 60 and "1.2 km" gives
            // 12.
            String digits = value.replaceAll("[^0-9]", "");
            if (!digits.isEmpty()) {
                // A digit run too long for an int throws NumberFormatException, which is caught
                // below and gives -1.
                int parsed = Integer.parseInt(digits);
                if (parsed >= 0) {
                    return parsed;
                }

                return -1;
            }
        } catch (NumberFormatException ignored) {
        }

        return -1;
    }

    /**
     * Opens the provider app from the default display, or its store page when getLaunchIntent
     * returns null. If sending fails, it posts the open-required notification instead.
     */
    public static void launchAlertActivity(Context context) {
        Context applicationContext = context.getApplicationContext();
        Intent intent = getLaunchIntent(applicationContext);
        // Request code 76 keeps this PendingIntent apart from the notification intents, which use
        // 74 and 75.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 76, intent == null ? new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=vn.vietmap.live")).addFlags(268435456) : intent, 67108864 | 134217728);
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(0);
        if (Build.VERSION.SDK_INT >= 34) {
            // On API 34 and up, background activity start is granted explicitly through the
            // options bundle passed to send.
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
        }

        try {
            pendingIntent.send(applicationContext, 0, null, null, null, null, options.toBundle());
        } catch (PendingIntent.CanceledException | RuntimeException ignored) {
            notifyOpenRequired(applicationContext);
        }
    }

    /**
     * Both coordinates are clamped to 0..1 before saving. The write triggers
     * onSharedPreferenceChanged for position_x and position_y, which posts a position task back on
     * this owner.
     */
    public static void savePosition(Context context, float x, float y) {
        context.getApplicationContext().getSharedPreferences("vietmap_speed_widget", Context.MODE_PRIVATE).edit()
                .putFloat("position_x", clampUnit(x))
                .putFloat("position_y", clampUnit(y))
                .apply();
    }

    /**
     * Posts notification 75, which cancelOpenRequiredNotification removes. The channel is created
     * on every call because posting on a channel that does not exist does not show.
     */
    public static void notifyOpenRequired(Context context) {
        Context applicationContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationManager.createNotificationChannel(new NotificationChannel("VietmapSpeedWidget", "VIETMAP LIVE speed widget", NotificationManager.IMPORTANCE_HIGH));
        Intent launchIntent = getLaunchIntent(applicationContext);
        // Tapping opens the provider app when it has a launch intent, and the store page
        // otherwise.
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 75, launchIntent == null ? new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=vn.vietmap.live")).addFlags(268435456) : launchIntent, 67108864 | 134217728);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "VietmapSpeedWidget");
        builder.setSmallIcon(R.drawable.ic_carview_notification);
        builder.setContentTitle(AndroidUtil.getLocalizedString(applicationContext, R.string.vietmap_open_required_title));
        builder.setContentText(AndroidUtil.getLocalizedString(applicationContext, R.string.vietmap_open_required_description));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(1);

        try {
            // A SecurityException from notify is swallowed, so a refused post does not reach the
            // caller.
            notificationManager.notify(75, builder.build());
        } catch (SecurityException ignored) {
        }

    }

    /**
     * Posts notification 74, which cancelStatusNotification removes. Title, text and target depend
     * on isVietmapInstalled: the setup activity when the package is installed, the store page when
     * it is not.
     */
    public static void notifyAlertStatus(Context context) {
        Context applicationContext = context.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        notificationManager.createNotificationChannel(new NotificationChannel("VietmapSpeedWidget", "VIETMAP LIVE speed widget", NotificationManager.IMPORTANCE_HIGH));
        boolean installed = isVietmapInstalled(applicationContext);
        PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext, 74, installed ? VietmapWidgetSetupActivity.buildIntent(applicationContext) : new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=vn.vietmap.live")).addFlags(268435456), 67108864 | 134217728);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, "VietmapSpeedWidget");
        builder.setSmallIcon(R.drawable.ic_carview_notification);
        builder.setContentTitle(installed ? "Kết nối cảnh báo VIETMAP LIVE" : "Chưa cài VIETMAP LIVE");
        builder.setContentText(installed ? "Chạm để hiển thị giới hạn tốc độ và cảnh báo VIETMAP LIVE" : "Chạm để mở trang cài đặt VIETMAP LIVE");
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(1);

        try {
            notificationManager.notify(74, builder.build());
        } catch (SecurityException ignored) {
        }

    }

    public static void cancelOpenRequiredNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(75);
        }

    }

    public static void cancelStatusNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(74);
        }

    }

    /**
     * Clamps to 0..1; for example -0.2 gives 0 and 1.5 gives 1. NaN passes through unchanged,
     * because Math.min and Math.max return NaN.
     */
    public static float clampUnit(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * Returns null when the package manager has no launch intent for the provider package, which
     * includes the case where it is not installed.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage("vn.vietmap.live");
        if (intent == null) {
            return null;
        } else {
            return intent.addFlags(270532608);
        }
    }

    public static Bundle buildWidgetOptions() {
        Bundle bundle = new Bundle();
        bundle.putInt("appWidgetMinWidth", WIDGET_MIN_WIDTH_DP);
        bundle.putInt("appWidgetMaxWidth", WIDGET_MIN_WIDTH_DP);
        bundle.putInt("appWidgetMinHeight", WIDGET_MIN_HEIGHT_DP);
        bundle.putInt("appWidgetMaxHeight", WIDGET_MIN_HEIGHT_DP);
        bundle.putInt("appWidgetCategory", 1);
        return bundle;
    }

    /** Reuses the stored widget id unless it is bound to another provider, otherwise allocates a new one. */
    public static synchronized int ensureWidgetId(Context context) {
        Context applicationContext = context.getApplicationContext();
        AppWidgetManager manager = AppWidgetManager.getInstance(applicationContext);
        AppWidgetHost host = new AppWidgetHost(applicationContext, WIDGET_HOST_ID);
        SharedPreferences prefs = applicationContext.getSharedPreferences("vietmap_speed_widget", Context.MODE_PRIVATE);
        int storedId = prefs.getInt("appwidget_id", 0);
        if (storedId != 0) {
            AppWidgetProviderInfo info = manager.getAppWidgetInfo(storedId);
            // A null info means the stored id exists but is not bound yet, so it is kept for
            // binding; an id bound to any other provider is deleted and replaced.
            if (info == null || VIETMAP_PROVIDER.equals(info.provider)) {
                return storedId;
            }

            try {
                host.deleteAppWidgetId(storedId);
            } catch (RuntimeException ignored) {
            }

        }

        int newId = host.allocateAppWidgetId();
        // apply writes memory first, so the next synchronized caller reads the new id at once even
        // before the disk write ends.
        prefs.edit().putInt("appwidget_id", newId).apply();
        return newId;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which maps to false;
     * any RuntimeException is treated the same way.
     */
    public static boolean isVietmapInstalled(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("vn.vietmap.live", 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Any RuntimeException while listing providers gives false instead of an exception.
     */
    public static boolean hasWidgetProvider(Context context) {
        try {
            for (AppWidgetProviderInfo info : AppWidgetManager.getInstance(context).getInstalledProviders()) {
                if (VIETMAP_PROVIDER.equals(info.provider)) {
                    return true;
                }
            }
        } catch (RuntimeException ignored) {
        }

        return false;
    }

    /**
     * Converts m/s to km/h: 10 m/s times 3.6 gives 36. A null fix or one without speed gives -1.
     * Only the wyn view is updated, so fixes have no effect under other sources.
     */
    public final void onLocation(Location location) {
        int speedKmh = location != null && location.hasSpeed() ? Math.round(location.getSpeed() * 3.6f) : -1;
        if (isWynSource()) {
            wynView.setSpeed(speedKmh);
        }
    }

    /**
     * Drives the widget path and stops at once for auto sources or a hidden or closed bubble. It
     * re-arms retryRunnable every 1.5 s until the widget is bound and something is shown.
     */
    public final void refreshState() {
        handler.removeCallbacks(retryRunnable);
        if (closed || !visible || isAutoApp()) {
            return;
        }

        Context context = appContext;
        // When SpeedWidgetController reports the widget as unavailable, the bubble shows the
        // controller's snapshot bitmap; a null snapshot goes to the disconnected label through
        // setBubbleImage.
        if (!SpeedWidgetController.isWidgetAvailable(context)) {
            SpeedWidgetController.refresh(context);
            setBubbleImage(SpeedWidgetController.getSnapshot());
            // The status notification is posted only once, only when nothing is shown, and only
            // when native capture is off.
            if (!bubbleShown && !notificationShown && !AutoSupport.isNativeCaptureEnabled(context)) {
                notificationShown = true;
                notifyAlertStatus(context);
            }

            schedulePoll();
            if (!bubbleShown) {
                handler.postDelayed(retryRunnable, 1500);
                return;
            }

            return;
        }

        if (widgetId == 0) {
            widgetId = ensureWidgetId(context);
        }

        // The widget counts as bound only when the id has provider info and that provider equals
        // VIETMAP_PROVIDER; a missing info also counts as unbound.
        boolean bound = true;
        AppWidgetProviderInfo appWidgetProviderInfo = appWidgetManager.getAppWidgetInfo(widgetId);

        if (appWidgetProviderInfo != null) {
            if (!VIETMAP_PROVIDER.equals(appWidgetProviderInfo.provider)) {
                bound = false;
            }
        } else {
            bound = false;
        }

        if (bound) {
            SpeedWidgetController.refresh(context);
            SpeedWidgetController controller = SpeedWidgetController.instance;
            // The panel needs a live controller that has either a widget view or a snapshot;
            // anything else keeps the connect label.
            if (controller != null && (controller.widgetView != null || SpeedWidgetController.getSnapshot() != null)) {
                showSpeedPanel();
                cancelStatusNotification(context);
            } else {
                showDisconnectedState();
            }

            schedulePoll();
        } else {
            showDisconnectedState();
            if (!notificationShown) {
                notificationShown = true;
                notifyAlertStatus(context);
            }
        }

        // Retrying stops only when the widget is bound and the bubble shows content.
        if (!bound || !bubbleShown) {
            handler.postDelayed(retryRunnable, 1500);
        }

    }

    /**
     * Copies limit, bubble_visible and service_connected from the active source's preference file
     * into its SpeedBubbleView, invalidating only when one of them changed. Any source other than
     * wyn reads wazePrefs.
     */
    public final void applyPreferences() {
        boolean vertical = CarViewPrefs.isSpeedBubbleVertical(appContext);
        // Size before the update; liveConfig counts only while the view is connected and visible,
        // and EMPTY is used otherwise.
        int oldWidth = BubbleSizing.widthDp(wazeView.serviceConnected && wazeView.bubbleVisible ? wazeView.liveConfig : HlpConfig.EMPTY, vertical);
        int oldHeight = BubbleSizing.heightDp(wazeView.serviceConnected && wazeView.bubbleVisible ? wazeView.liveConfig : HlpConfig.EMPTY, vertical);
        SharedPreferences prefs = !this.isWynSource() ? wazePrefs : wynPrefs;
        int limit = prefs.getInt("limit", -1);
        boolean bubbleVisible = prefs.getBoolean("bubble_visible", false);
        boolean serviceConnected = prefs.getBoolean("service_connected", false);
        SpeedBubbleView view = !this.isWynSource() ? wazeView : wynView;
        if (view.limit != limit || view.bubbleVisible != bubbleVisible || view.serviceConnected != serviceConnected) {
            view.limit = limit;
            view.bubbleVisible = bubbleVisible;
            view.serviceConnected = serviceConnected;
            view.invalidate();
        }

        if (this.isWazeSource()) {
            // The "{}" default parses to a config from an empty object; JSON that does not parse
            // falls back to HlpConfig.EMPTY.
            String hudState = prefs.getString("hud_state", "{}");
            // Comparing the raw string skips reparsing and reloading when the stored state is
            // unchanged.
            if (!wazeView.hudState.equals(hudState)) {
                wazeView.hudState = hudState;

                try {
                    wazeView.hudConfig = new HlpConfig(new JSONObject(hudState));
                } catch (JSONException ignored) {
                    wazeView.hudConfig = HlpConfig.EMPTY;
                }

                wazeView.reload();
            }

            // Relayout happens only when the waze bubble's computed dp size differs from the size
            // before the update.
            if (oldWidth != BubbleSizing.widthDp(wazeView.serviceConnected && wazeView.bubbleVisible ? wazeView.liveConfig : HlpConfig.EMPTY, vertical) || oldHeight != BubbleSizing.heightDp(wazeView.serviceConnected && wazeView.bubbleVisible ? wazeView.liveConfig : HlpConfig.EMPTY, vertical)) {
                applyLayout();
            }
        }

    }

    /**
     * Forces the widget path back to the connect label and rebuilds it from scratch: it clears
     * retries, relayouts, runs ContextTask 13 on the main thread, then refreshes.
     */
    public final void resetAndRefresh() {
        if (closed || !visible || isAutoApp()) {
            return;
        }

        handler.removeCallbacks(retryRunnable);
        bubbleShown = false;
        showDisconnectedState();
        applyLayout();
        SpeedWidgetController.runOnMain(new ContextTask(appContext, 13));
        refreshState();
    }

    /**
     * Converts the current position into fractions of the draggable range. With maxX of 400 and x
     * of 100, relativeX is 0.25; a range of zero or less saves 0.
     */
    public final void saveBubblePosition() {
        float minY = getMinY();
        float maxX = getMaxX();
        float rangeX = maxX - 0f;
        float rangeY = getMaxY() - minY;
        float relativeX = rangeX <= 0f ? 0f : clampUnit((bubbleRoot.getX() - 0f) / rangeX);
        float relativeY = !(rangeY <= 0f) ? clampUnit((bubbleRoot.getY() - minY) / rangeY) : 0f;
        savePosition(appContext, relativeX, relativeY);
    }

    /**
     * Scales a dp value by a percentage with a floor of 1 px. At density 2, scaledDp(18, 50) is 36
     * px times 0.5, which gives 18.
     */
    public final int scaledDp(int value, int scalePercent) {
        return Math.max(1, Math.round((((float) dp(value))) * (((float) scalePercent)) / 100f));
    }

    /**
     * Does nothing when the state is unchanged. Enabling refreshes a visible widget-path bubble
     * and starts polling; disabling stops polling and cancels the open-required notification.
     */
    public final void setMonitoring(boolean enabled) {
        if (closed || active == enabled) {
            return;
        }

        active = enabled;
        if (enabled) {
            SpeedWidgetController.runOnMain(new ContextTask(appContext, 14));
            if (visible && !isAutoApp()) {
                refreshState();
            }

            // schedulePoll itself clears the session when canShowSpeed is false, so this is
            // harmless when the bubble is hidden.
            schedulePoll();
            return;
        }

        SpeedWidgetController.runOnMain(new CleanupRunnable(17));
        handler.removeCallbacks(pollRunnable);
        flagB = false;
        cancelOpenRequiredNotification(appContext);
    }

    /**
     * Skips repeat calls with the same value once initialized; after close it does nothing. Hiding
     * tears down the image, polling, move mode, the notification and GPS; showing rebuilds through
     * updateBubble.
     */
    public final void setWidgetVisible(boolean enabled) {
        if (closed || initialized && visible == enabled) {
            return;
        }

        initialized = true;
        visible = enabled;
        bubbleRoot.setVisibility(enabled ? View.VISIBLE : View.GONE);
        handler.removeCallbacks(retryRunnable);
        if (!visible) {
            bubbleBitmap = null;
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }

            clearPoll();
            setExpanded(false);
            cancelStatusNotification(appContext);
            bubbleShown = false;
            SpeedWidgetController.refresh(appContext);
            stopLocationUpdates();
            return;
        }

        updateBubble();
        // Posted to the bubble so BubbleTask 10 runs after the view has been laid out with its new
        // visibility.
        bubbleRoot.post(new BubbleTask(this, 10));
    }

    /**
     * Toggles move mode and restyles only on a real change; bringToFront makes the bubble draw
     * above its siblings in the container while it is being moved.
     */
    public final void setExpanded(boolean enabled) {
        if (dragEnabled == enabled) {
            return;
        }

        dragEnabled = enabled;
        bubbleRoot.getX();
        bubbleRoot.getY();
        bubbleRoot.getWidth();
        bubbleRoot.getHeight();
        applyStyle();
        if (enabled) {
            bubbleRoot.bringToFront();
        }

    }

    /**
     * Clamps the target into 0..maxX horizontally and minY..maxY vertically before applying it.
     */
    public final void moveBubble(float targX, float targY) {
        float minY = getMinY();
        bubbleRoot.setX(Math.max(0f, Math.min(getMaxX(), targX)));
        bubbleRoot.setY(Math.max(minY, Math.min(getMaxY(), targY)));
        // In compact vertical mode, each row child is shifted by the bubble's horizontal fraction.
        // With a 124 px row, a 54 px child and a fraction of 1, the shift is 70 px, so the content
        // moves to the side the bubble sits on.
        boolean vertical = CarViewPrefs.isSpeedBubbleVertical(appContext) && !isAutoApp() && bubbleBitmap == null;
        float maxX = getMaxX();
        float fraction = maxX > 0f ? clampUnit(bubbleRoot.getX() / maxX) : 0f;
        int index;
        for (index = 0; index < speedRow.getChildCount(); ++index) {
            View child = speedRow.getChildAt(index);
            child.setTranslationX(vertical ? ((float) Math.max(0, speedRow.getWidth() - child.getWidth())) * fraction : 0f);
        }

        // The handle follows the same fraction, measured against the limit view's width.
        float handleOffset = vertical ? ((float) Math.max(0, speedRow.getWidth() - limitView.getWidth())) * fraction : 0f;
        dragHandle.setTranslationX(handleOffset);
    }

    /**
     * The polling gate: every state flag and the auto-start setting must allow it. Then either
     * native capture is ready without the widget, or the widget id is bound to VIETMAP_PROVIDER.
     */
    public final boolean canShowSpeed() {
        if (closed || !active || !widgetEligible || !visible || isAutoApp() || !CarViewPrefs.isVietmapAutoStartEnabled(appContext)) {
            return false;
        }

        if (!SpeedWidgetController.isWidgetAvailable(appContext)) {
            return isVietmapInstalled(appContext) && AutoSupport.isNativeCaptureEnabled(appContext);
        }

        AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(widgetId);
        return info != null && VIETMAP_PROVIDER.equals(info.provider);
    }

    /**
     * Clears any image, puts the label back as the only child of contentFrame, and picks its text:
     * not installed comes first, then widget available, then the native capture states.
     */
    public final void showDisconnectedState() {
        bubbleBitmap = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }

        contentFrame.removeAllViews();
        bubbleShown = false;
        contentFrame.addView(disconnectedView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int messageRes;
        if (!isVietmapInstalled(appContext)) {
            disconnectedView.setText("VM\nCHƯA CÀI");
            return;
        }

        if (SpeedWidgetController.isWidgetAvailable(appContext)) {
            disconnectedView.setText("VM\nKẾT NỐI");
            return;
        }

        if (AutoSupport.isNativeCaptureSupported()) {
            // A disabled controller shows the unavailable text; otherwise the text depends on
            // whether native capture is enabled.
            SpeedWidgetController controller = SpeedWidgetController.instance;
            if (controller != null && controller.disabled) {
                messageRes = R.string.vietmap_native_unavailable_short;
            } else {
                messageRes = AutoSupport.isNativeCaptureEnabled(appContext) ? R.string.vietmap_native_waiting_short : R.string.vietmap_native_connect_short;
            }

            disconnectedView.setText(messageRes);
        } else {
            disconnectedView.setText(R.string.vietmap_native_unavailable_short);
        }

    }

    /**
     * A new session starts only when pollStartTime is 0; later calls keep the start time and count
     * and just re-arm the 1 s tick.
     */
    public final void schedulePoll() {
        handler.removeCallbacks(pollRunnable);
        if (!canShowSpeed()) {
            clearPoll();
            return;
        }

        if (pollStartTime == 0L) {
            pollStartTime = SystemClock.elapsedRealtime();
            pollCount = 0L;
            flagA = false;
            flagB = false;
            cancelOpenRequiredNotification(appContext);
        }

        handler.postDelayed(pollRunnable, 1000);
    }

    /**
     * Also works when nothing is registered: it always clears the flag and resets the wyn speed to
     * -1. Removal errors are swallowed.
     */
    public final void stopLocationUpdates() {
        if (locationRequested && locationManager != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (RuntimeException ignored) {
            }
        }

        locationRequested = false;
        wynView.setSpeed(-1);
    }

    /**
     * Ends the poll session completely, so the next schedulePoll starts a new one with a new start
     * time.
     */
    public final void clearPoll() {
        handler.removeCallbacks(pollRunnable);
        pollStartTime = 0L;
        pollCount = 0L;
        flagA = false;
        flagB = false;
        cancelOpenRequiredNotification(appContext);
    }

    /**
     * A secondary owner on the widget path with nothing shown posts the status notification
     * instead of entering move mode; otherwise a tap toggles move mode.
     */
    public final void onTap() {
        if (!visible || closed) {
            return;
        }

        if (!isPrimary && !isAutoApp() && !bubbleShown) {
            notifyAlertStatus(appContext);
            return;
        }

        if (dragEnabled) {
            setExpanded(false);
            return;
        }

        setExpanded(true);
    }

    /**
     * The bitmap is kept only when the trimmed text holds a positive number; "350 m" keeps it,
     * while null, "" or "--" drops it. index must be 0 or 1.
     */
    public final void setCameraAlert(int index, Bitmap bitmap, String text) {
        String trimmed = text == null ? "" : text.trim();
        bitmap = bitmap != null && (parseSpeed(trimmed) > 0) ? bitmap : null;
        boolean alertsEnabled = CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(appContext);
        View layout = cameraLayouts[index];
        TextView label = cameraTexts[index];
        ImageView icon = cameraIcons[index];
        if (bitmap == null) {
            // Without a bitmap, slot 0 reverts to its faded placeholder, and any other slot is
            // hidden and emptied.
            if (index == 0) {
                layout.setVisibility(alertsEnabled ? View.VISIBLE : View.GONE);
                icon.setImageResource(R.drawable.ic_speed_camera);
                icon.setAlpha(0.45f);
                label.setText("--");
                layout.setContentDescription("Chưa có cảnh báo camera VIETMAP LIVE");
                return;
            }

            layout.setVisibility(View.GONE);
            icon.setImageDrawable(null);
            label.setText("");
            return;
        }

        // Even with an alert, the slot is hidden when road alerts are turned off in settings.
        layout.setVisibility(alertsEnabled ? View.VISIBLE : View.GONE);
        icon.setAlpha(1f);
        icon.setImageBitmap(bitmap);
        label.setText(trimmed);
        layout.setContentDescription("Cảnh báo VIETMAP LIVE, còn " + trimmed);
    }

    /**
     * Recomputes drag handle visibility, the frame and handle backgrounds, and the tint from
     * dragEnabled and the current scale. The frame is dropped entirely when the hide-frame setting
     * is on.
     */
    public final void applyStyle() {
        int handleVisibility = this.alertInfo == null && (this.isPrimary || !CarViewPrefs.isSpeedBubbleMoveButtonEnabled(appContext)) ? 8 : 0;
        dragHandle.setVisibility(handleVisibility);
        int scale = CarViewPrefs.getSpeedBubbleScale(appContext);
        int accent = Color.rgb(48, 220, 190);
        int borderColor = dragEnabled ? accent : Color.rgb(76, 88, 96);
        int fillColor = this.applyTransparency(dragEnabled ? Color.argb(238, 12, 27, 31) : Color.argb(218, 15, 19, 23));
        // The stroke scales with the percentage: in move mode at scale 150, round(2 × 1.5) gives a
        // 3 dp border, with a minimum of 1.
        GradientDrawable frame = !CarViewPrefs.isSpeedBubbleHideFrame(appContext) ? this.roundedBackground(fillColor, borderColor, Math.max(1, Math.round((((float) (dragEnabled ? 2 : 1))) * (((float) scale)) / 100f)), this.scaledDp(18, scale)) : null;
        bubbleRoot.setBackground(frame);
        dragHandle.setColorFilter(dragEnabled ? accent : Color.WHITE);
        int handleColor;
        if (dragEnabled) {
            handleColor = Color.argb(245, 19, 45, 47);
        } else {
            handleColor = Color.argb(230, 30, 36, 41);
        }

        // Transparency is applied to the handle only when no bitmap is shown, so the handle stays
        // opaque beside an image.
        dragHandle.setBackground(this.roundedBackground(bubbleBitmap == null ? this.applyTransparency(handleColor) : handleColor, borderColor, Math.max(1, Math.round(((float) scale) / 100f)), this.scaledDp(15, scale)));
    }

    public final int countVisibleCameras() {
        LinearLayout[] layouts = cameraLayouts;
        int count = 0;
        for (LinearLayout layout : layouts) {
            if (layout.getVisibility() == View.VISIBLE) {
                count++;
            }
        }

        return count;
    }

    /**
     * Resets the image and move mode, then builds the content for the current source. Both
     * branches end in updateCameraVisibility, which runs applyLayout.
     */
    public final void updateBubble() {
        handler.removeCallbacks(retryRunnable);
        bubbleBitmap = null;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }

        setExpanded(false);
        if (isAutoApp()) {
            // Auto sources tear down the widget path first: polling, the status notification and
            // bubbleShown are cleared before the source view goes in.
            clearPoll();
            cancelStatusNotification(appContext);
            bubbleShown = false;
            SpeedWidgetController.refresh(appContext);
            contentFrame.removeAllViews();
            View sourceView = isWynSource() ? wynView : wazeView;
            contentFrame.addView(sourceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            applyPreferences();
            if (isWynSource()) {
                if (!locationRequested && locationManager != null && visible && isWynSource()) {
                    // checkSelfPermission returns 0 for a granted permission; either fine or
                    // coarse location is enough to request updates.
                    int fineGranted = appContext.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == 0 ? 1 : 0;
                    int coarseGranted = appContext.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == 0 ? 1 : 0;
                    if (fineGranted == 0 && coarseGranted == 0) {
                        this.wynView.setSpeed(-1);
                    } else {
                        try {
                            // Requests GPS at a 500 ms minimum interval and 0 m minimum distance,
                            // with callbacks on the main looper. The last known fix is shown at
                            // once so the speed does not wait for the first update.
                            locationManager.requestLocationUpdates("gps", 500, 0f, locationListener, Looper.getMainLooper());
                            locationRequested = true;
                            Location lastLocation = locationManager.getLastKnownLocation("gps");
                            if (lastLocation != null) {
                                onLocation(lastLocation);
                            }
                        } catch (RuntimeException ignored) {
                            // If the request throws, the flag stays false so a later updateBubble
                            // can try again.
                            locationRequested = false;
                        }

                    }
                }
            } else {
                stopLocationUpdates();
            }
        } else {
            stopLocationUpdates();
            showDisconnectedState();
            SpeedWidgetController.refresh(appContext);
            refreshState();
            schedulePoll();
        }

        updateCameraVisibility();
    }

    /**
     * Recomputes every size from the content mode and a scale percentage, then restyles and posts
     * BubbleTask 1 to run after the layout pass.
     */
    public final void applyLayout() {
        wazeView.reload();
        boolean vertical = CarViewPrefs.isSpeedBubbleVertical(appContext);
        boolean hasHandle = alertInfo == null && (isPrimary || !CarViewPrefs.isSpeedBubbleMoveButtonEnabled(appContext)) ? false : true;
        boolean compactVertical = vertical && !isAutoApp() && bubbleBitmap == null;
        int visibleCameras = !isAutoApp() && CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(appContext) ? this.countVisibleCameras() : 0;
        // Vertical speed row height in dp is 116 plus 62 per visible camera slot.
        int rowHeight = visibleCameras * 62 + 116;
        // Content size in dp: horizontal widget path 132 plus 78 per camera by 84; vertical widget
        // path 124 by 138 plus 62 per camera; auto sources 176 by 104, or 104 by 176 when
        // vertical. Waze and bitmaps override these below.
        int contentWidth = vertical ? (!isAutoApp() ? 124 : 104) : (!isAutoApp() ? visibleCameras * 78 + 132 : 176);
        int contentHeight = vertical ? (!isAutoApp() ? visibleCameras * 62 + 138 : 176) : (!isAutoApp() ? 84 : 104);
        if (isWazeSource()) {
            HlpConfig config = wazeView.serviceConnected && wazeView.bubbleVisible ? wazeView.liveConfig : HlpConfig.EMPTY;
            contentWidth = BubbleSizing.widthDp(config, vertical);
            contentHeight = BubbleSizing.heightDp(config, vertical);
        }

        if (bubbleBitmap != null && !isAutoApp()) {
            float ratio = ((float) bubbleBitmap.getWidth()) / ((float) bubbleBitmap.getHeight());
            // The target size of the bitmap's shorter side depends on its aspect ratio, and the
            // longer side is capped at 400. For example, 600 by 200 has ratio 3, giving target 84
            // and factor min(84/200, 400/600) = 0.42, so the content is 252 by 84.
            int targetDp = ratio >= 2.5f ? 84 : (ratio >= 2.3f ? 144 : (ratio >= 1.8f ? 124 : (ratio < 0.75f ? 140 : 220)));
            float factor = Math.min(((float) targetDp) / ((float) Math.min(bubbleBitmap.getWidth(), bubbleBitmap.getHeight())), 400f / ((float) Math.max(bubbleBitmap.getWidth(), bubbleBitmap.getHeight())));
            contentWidth = Math.max(1, Math.round(((float) bubbleBitmap.getWidth()) * factor));
            contentHeight = Math.max(1, Math.round(((float) bubbleBitmap.getHeight()) * factor));
        }

        int scale = CarViewPrefs.getSpeedBubbleScale(appContext);
        if ((isPrimary || vertical || isWazeSource() || bubbleBitmap != null) && container.getHeight() > dp(20) && container.getWidth() > dp(20)) {
            // The largest percentage that fits the container less 20 dp, counting handle space on
            // the stacked axis. With a 400 px height at density 2, content 84 and a horizontal
            // handle, the result is 360 × 100 / 192 = 187, using integer division. The stored
            // scale is kept if it is smaller.
            int fitScale = Math.min((container.getHeight() - dp(20)) * 100 / dp(contentHeight + (vertical && hasHandle ? 46 : 12)), (container.getWidth() - dp(20)) * 100 / dp(contentWidth + (!vertical && hasHandle ? 42 : 8)));
            scale = Math.max(1, Math.min(scale, fitScale));
        }

        // Shrink further until the image and the move handle both fit into the container.
        if (bubbleBitmap != null && hasHandle && alertInfo != null && container.getWidth() > 0 && container.getHeight() > 0) {
            while (scale > 1) {
                // The handle is never smaller than 40 dp per side here, which matches the minimum
                // applied when alertInfo is set below.
                int handleWidth = Math.max(this.dp(40), this.scaledDp(vertical ? 48 : 30, scale));
                int handleHeight = Math.max(this.dp(40), this.scaledDp(vertical ? 30 : 48, scale));
                int padding = (this.scaledDp(4, scale)) * 2;
                int gap = this.scaledDp(4, scale);
                int scaledWidth = this.scaledDp(contentWidth, scale);
                int scaledHeight = this.scaledDp(contentHeight, scale);
                int totalWidth = padding + (!vertical ? handleWidth + scaledWidth + gap : Math.max(scaledWidth, handleWidth));
                int totalHeight = padding + (!vertical ? Math.max(scaledHeight, handleHeight) : scaledHeight + gap + handleHeight);
                if (totalWidth <= container.getWidth() - this.dp(20) && totalHeight <= container.getHeight() - this.dp(20)) {
                    break;
                }

                --scale;
            }

        }

        // Orientation of the bubble and the row follows the vertical setting; in compact vertical
        // mode the row is pinned to the top-left so moveBubble's translation can slide children
        // across.
        bubbleRoot.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        bubbleRoot.setGravity(Gravity.CENTER);
        speedRow.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        speedRow.setGravity(compactVertical ? Gravity.TOP | Gravity.LEFT : (vertical ? Gravity.TOP | Gravity.CENTER_HORIZONTAL : 8388627));
        if (wazeView.vertical != vertical) {
            wazeView.vertical = vertical;
            wazeView.invalidate();
        }

        if (wynView.vertical != vertical) {
            wynView.vertical = vertical;
            wynView.invalidate();
        }

        // Compact vertical mode drops horizontal padding so the row can span the full bubble
        // width.
        bubbleRoot.setPadding(!compactVertical ? scaledDp(4, scale) : 0, scaledDp(4, scale), !compactVertical ? scaledDp(4, scale) : 0, scaledDp(4, scale));
        bubbleRoot.setElevation(scaledDp(10, scale));
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
        frameParams.width = this.scaledDp(contentWidth, scale);
        if (!vertical && !isAutoApp() && bubbleBitmap == null) {
            // In horizontal widget-path mode, the frame width is the sum of each child's own
            // scaledDp width, so it matches the rounded widths of the speed row's children.
            int rowWidth = (this.scaledDp(7, scale)) * 2 + (this.scaledDp(54, scale)) * 2 + (this.scaledDp(10, scale)) + (this.scaledDp(74, scale) + (this.scaledDp(4, scale))) * visibleCameras;
            frameParams.width = rowWidth;
        }

        frameParams.height = this.scaledDp(contentHeight, scale);
        contentFrame.setLayoutParams(frameParams);
        // Outline clipping and the rounded background apply only to the panel or label, never to a
        // bitmap.
        contentFrame.setClipToOutline(bubbleBitmap == null && !compactVertical);
        contentFrame.setBackground(bubbleBitmap == null ? this.roundedBackground(this.applyTransparency(Color.rgb(18, 22, 26)), Color.TRANSPARENT, 0, this.scaledDp(16, scale)) : null);
        speedPanel.setPadding(!compactVertical ? this.scaledDp(7, scale) : 0, this.scaledDp(2, scale), !compactVertical ? this.scaledDp(7, scale) : 0, this.scaledDp(2, scale));
        LinearLayout.LayoutParams titleRowParams = (LinearLayout.LayoutParams) titleRow.getLayoutParams();
        titleRowParams.height = this.scaledDp(18, scale);
        titleRow.setLayoutParams(titleRowParams);
        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        titleParams.height = this.scaledDp(16, scale);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * ((float) scale) / 100f);
        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) speedRow.getLayoutParams();
        // Horizontal rows keep a fixed 62 dp height; vertical rows use rowHeight, which grows with
        // the number of camera slots.
        rowParams.height = this.scaledDp(!vertical ? 62 : rowHeight, scale);
        speedRow.setLayoutParams(rowParams);
        limitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23f * ((float) scale) / 100f);
        LinearLayout.LayoutParams limitParams = (LinearLayout.LayoutParams) limitView.getLayoutParams();
        limitParams.width = this.scaledDp(54, scale);
        limitParams.height = this.scaledDp(54, scale);
        limitView.setLayoutParams(limitParams);
        limitView.setBackground(this.roundedBackground(Color.WHITE, Color.rgb(224, 45, 45), Math.max(1, Math.round(4f * ((float) scale) / 100f)), this.scaledDp(27, scale)));
        LinearLayout.LayoutParams speedBoxParams = (LinearLayout.LayoutParams) currentSpeedBox.getLayoutParams();
        speedBoxParams.width = this.scaledDp(54, scale);
        speedBoxParams.height = this.scaledDp(54, scale);
        speedBoxParams.setMarginStart(!vertical ? this.scaledDp(10, scale) : 0);
        speedBoxParams.topMargin = vertical ? this.scaledDp(8, scale) : 0;
        currentSpeedBox.setLayoutParams(speedBoxParams);
        currentSpeedBox.setBackground(this.roundedBackground(Color.WHITE, Color.rgb(42, 117, 220), Math.max(1, Math.round(3f * ((float) scale) / 100f)), this.scaledDp(27, scale)));
        currentSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f * ((float) scale) / 100f);
        LinearLayout.LayoutParams speedParams = (LinearLayout.LayoutParams) currentSpeedView.getLayoutParams();
        speedParams.height = this.scaledDp(26, scale);
        currentSpeedView.setLayoutParams(speedParams);
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7f * ((float) scale) / 100f);
        LinearLayout.LayoutParams unitParams = (LinearLayout.LayoutParams) unitView.getLayoutParams();
        unitParams.height = this.scaledDp(10, scale);
        unitView.setLayoutParams(unitParams);
        int index = 0;
        while (index < cameraLayouts.length) {
            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams) cameraIcons[index].getLayoutParams();
            iconParams.width = this.scaledDp(36, scale);
            iconParams.height = this.scaledDp(36, scale);
            cameraIcons[index].setLayoutParams(iconParams);
            cameraTexts[index].setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f * ((float) scale) / 100f);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) cameraTexts[index].getLayoutParams();
            textParams.height = this.scaledDp(20, scale);
            cameraTexts[index].setLayoutParams(textParams);
            LinearLayout.LayoutParams cameraParams = (LinearLayout.LayoutParams) cameraLayouts[index].getLayoutParams();
            cameraParams.width = this.scaledDp(74, scale);
            cameraParams.height = this.scaledDp(58, scale);
            cameraParams.setMarginStart(!vertical ? this.scaledDp(4, scale) : 0);
            cameraParams.topMargin = vertical ? this.scaledDp(4, scale) : 0;
            cameraLayouts[index].setLayoutParams(cameraParams);
            ++index;
        }

        disconnectedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f * ((float) scale) / 100f);
        TextView connectView = disconnectedView;
        connectView.setBackground(this.roundedBackground(this.applyTransparency(Color.rgb(35, 43, 48)), Color.rgb(95, 115, 125), Math.max(1, Math.round(((float) scale) * 2f / 100f)), this.scaledDp(18, scale)));
        dragHandle.setPadding(this.scaledDp(5, scale), this.scaledDp(9, scale), this.scaledDp(5, scale), this.scaledDp(9, scale));
        LinearLayout.LayoutParams handleParams = (LinearLayout.LayoutParams) dragHandle.getLayoutParams();
        handleParams.width = this.scaledDp(!vertical ? 30 : 48, scale);
        handleParams.height = this.scaledDp(!vertical ? 48 : 30, scale);
        if (alertInfo != null) {
            handleParams.width = Math.max(this.dp(40), handleParams.width);
            handleParams.height = Math.max(this.dp(40), handleParams.height);
        }

        handleParams.gravity = !compactVertical ? -1 : Gravity.LEFT;
        // In compact vertical mode, the handle is centred under the limit view: (limit width minus
        // handle width) / 2, never negative.
        int handleOffset = !compactVertical ? 0 : Math.max(0, (limitParams.width - handleParams.width) / 2);
        handleParams.setMarginStart(!vertical ? this.scaledDp(4, scale) : handleOffset);
        handleParams.setMarginEnd(handleOffset);
        handleParams.topMargin = vertical ? this.scaledDp(4, scale) : 0;
        dragHandle.setLayoutParams(handleParams);
        applyStyle();
        bubbleRoot.requestLayout();
        // Posted so BubbleTask 1 runs after requestLayout has produced the new measured sizes.
        bubbleRoot.post(new BubbleTask(this, 1));
    }

    /**
     * A slot is shown only on the widget path with road alerts on, and only for slot 0 or a slot
     * whose text parses to a positive number; for example, "--" gives -1 and hides slot 1.
     * applyLayout then resizes for the new count.
     */
    public final void updateCameraVisibility() {
        boolean alertsShown = !isAutoApp() && CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(appContext);
        int index = 0;
        while (true) {
            LinearLayout[] layouts = cameraLayouts;
            if (index >= layouts.length) {
                break;
            }

            int distance = parseSpeed(String.valueOf(cameraTexts[index].getText()));
            if (distance <= 0) {
                distance = -1;
            }

            boolean hasValue = distance > 0;
            layouts[index].setVisibility(alertsShown && (index == 0 || hasValue) ? View.VISIBLE : View.GONE);
            ++index;
        }

        applyLayout();
    }

    /**
     * Idempotent through closed. Listeners are unregistered first so teardown does not post new
     * tasks. setMonitoring and setWidgetVisible run before closed is set because both return early
     * once it is true.
     */
    @Override
    public final void close() {
        if (closed) {
            return;
        }

        settingsPrefs.unregisterOnSharedPreferenceChangeListener(this);
        vietmapPrefs.unregisterOnSharedPreferenceChangeListener(this);
        wazePrefs.unregisterOnSharedPreferenceChangeListener(this);
        wynPrefs.unregisterOnSharedPreferenceChangeListener(this);
        setMonitoring(false);
        setWidgetVisible(false);
        closed = true;
        overlayView = null;
        SpeedWidgetController.runOnMain(new DispatchRunnable6(callback, 7));
        // Removing the callbacks after the teardown calls also clears anything those calls
        // scheduled.
        handler.removeCallbacks(retryRunnable);
        handler.removeCallbacks(pollRunnable);
        cancelOpenRequiredNotification(appContext);
        container.removeOnLayoutChangeListener(layoutListener);
        ViewGroup parent = (ViewGroup) bubbleRoot.getParent();
        if (parent != null) {
            parent.removeView(bubbleRoot);
        }
    }

    /**
     * Runs only once the container and bubble have been measured, since the range depends on both
     * widths.
     */
    public final void restorePosition() {
        if (visible && container.getWidth() != 0 && bubbleRoot.getWidth() != 0) {
            float minY = getMinY();
            float maxX = getMaxX();
            float maxY = getMaxY();
            float targetX;
            float targetY;
            if (vietmapPrefs.contains("position_x") && vietmapPrefs.contains("position_y")) {
                // Maps the saved fractions back to pixels; with maxX of 400 and a saved x of 0.5,
                // targetX is 200.
                targetX = (maxX - 0f) * clampUnit(vietmapPrefs.getFloat("position_x", 1f)) + 0f;
                targetY = (maxY - minY) * clampUnit(vietmapPrefs.getFloat("position_y", 0f)) + minY;
            } else {
                // Without a saved position, the bubble goes to the right edge, 58 dp below minY,
                // capped at maxY.
                targetX = maxX;
                targetY = Math.min(maxY, minY + dp(58));
            }

            moveBubble(targetX, targetY);
        }

    }

    /**
     * Puts the speed panel and a clickable overlay into contentFrame once; it does nothing when
     * something is already shown or an auto source is active.
     */
    public final void showSpeedPanel() {
        if (bubbleShown || isAutoApp()) {
            return;
        }

        try {
            bubbleShown = true;
            contentFrame.removeAllViews();
            // The panel is detached from any old parent first, because adding a view that still
            // has a parent throws IllegalStateException.
            if (speedPanel.getParent() != null) {
                ((ViewGroup) speedPanel.getParent()).removeView(speedPanel);
            }

            contentFrame.addView(speedPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The clickable overlay covers the panel and takes its clicks, and it carries the
            // accessibility description for the whole panel.
            View touchBlocker = new View(viewContext);
            touchBlocker.setClickable(true);
            touchBlocker.setContentDescription("Giới hạn tốc độ và cảnh báo từ VIETMAP LIVE");
            contentFrame.addView(touchBlocker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            bubbleRoot.post(new BubbleTask(this, 7));
            setExpanded(false);
        } catch (RuntimeException e) {
            // On any runtime failure, the flag is rolled back and the label is shown again.
            bubbleShown = false;
            showDisconnectedState();
        }
    }

    /**
     * Scales alpha by (100 minus the transparency setting) percent; the wyn source returns the
     * colour unchanged. For example, alpha 218 at 25 percent becomes round(75 × 218 / 100) = 164.
     */
    public final int applyTransparency(int color) {
        if (isWynSource()) {
            return color;
        } else {
            return Color.argb(Math.round((((float) (100 - CarViewPrefs.getSpeedBubbleTransparency(appContext)))) * (((float) Color.alpha(color))) / 100f), Color.red(color), Color.green(color), Color.blue(color));
        }
    }

    /**
     * Shows a captured bitmap on the widget path. A null image returns to the label, relaying out
     * only if a bitmap was showing before.
     */
    public final void setBubbleImage(Bitmap image) {
        if (closed || !visible || isAutoApp()) {
            return;
        }

        FrameLayout frame = contentFrame;
        if (image == null) {
            boolean hadBitmap = bubbleBitmap != null;
            showDisconnectedState();
            if (hadBitmap) {
                applyLayout();
            }

            return;
        }

        // Work is skipped when the same bitmap is already displayed in this frame.
        if (image != bubbleBitmap || !bubbleShown || imageView == null || imageView.getParent() != frame) {
            boolean sizeChanged = false;
            handler.removeCallbacks(retryRunnable);
            // Only a change in dimensions needs applyLayout, because the frame size depends only
            // on the bitmap's width and height.
            if (bubbleBitmap == null || bubbleBitmap.getWidth() != image.getWidth() || bubbleBitmap.getHeight() != image.getHeight()) {
                sizeChanged = true;
            }

            bubbleBitmap = image;
            if (imageView == null) {
                imageView = new ImageView(viewContext);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setContentDescription((viewContext.getString(R.string.vietmap_native_image_description)));
            }

            if (imageView.getParent() != frame) {
                frame.removeAllViews();
                frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            imageView.setImageBitmap(image);
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).setFilterBitmap(true);
            }

            boolean wasShown = bubbleShown;
            bubbleShown = true;
            // The status notification is cancelled only on the transition from nothing shown to
            // shown.
            if (!wasShown) {
                cancelStatusNotification(appContext);
            }

            if (sizeChanged) {
                applyLayout();
            }
        }
    }

    /**
     * Walks the view tree depth-first and records each TextView's text and each visible
     * ImageView's bitmap under the view's id entry name. A later view with the same name
     * overwrites an earlier one in the maps.
     */
    public final void collectViewText(View view, HashMap<String, String> out, HashMap<String, Bitmap> bitmaps) {
        String entryName;
        int viewId = view.getId();
        if (viewId == -1) {
            entryName = "(no-id)";
        } else {
            try {
                // The name is looked up in the view's own resources first, then in the provider
                // package's resources, and otherwise falls back to "id:" plus the hex id.
                entryName = view.getResources().getResourceEntryName(viewId);
            } catch (Resources.NotFoundException notFoundException) {
                try {
                    entryName = appContext.getPackageManager().getResourcesForApplication("vn.vietmap.live").getResourceEntryName(viewId);
                } catch (Exception ex) {
                    entryName = "id:" + Integer.toHexString(viewId);
                }
            }
        }

        if (view instanceof TextView) {
            out.put(entryName, String.valueOf(((TextView) view).getText()));
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            if (view.getVisibility() == View.VISIBLE) {
                Drawable drawable = image.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    if (bitmapDrawable.getBitmap() != null) {
                        bitmaps.put(entryName, bitmapDrawable.getBitmap());
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                this.collectViewText(viewGroup.getChildAt(i), out, bitmaps);
            }
        }
    }

    /**
     * strokeDp is converted to pixels here, but cornerRadius is used as pixels, so callers pass
     * dp() or scaledDp() values for it.
     */
    public final GradientDrawable roundedBackground(int fillColor, int strokeColor, int strokeDp, int cornerRadius) {
        GradientDrawable drawable = MathUtil.createSolidDrawable(fillColor);
        drawable.setStroke(this.dp(strokeDp), strokeColor);
        drawable.setCornerRadius(((float) cornerRadius));
        return drawable;
    }

    /**
     * Rounds to the nearest pixel; at density 2.625, 10 dp gives 26.25, which rounds to 26.
     */
    public final int dp(int value) {
        return Math.round(((float) value) * viewContext.getResources().getDisplayMetrics().density);
    }

    /**
     * Maps each key to a task posted on the handler, so the reaction runs after this callback
     * returns. A null key matches nothing and is ignored.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (sharedPreferences == settingsPrefs && "vietmap_speed_widget_aa".equals(key)) {
            handler.post(new BubbleTask(this, 11));
            return;
        }
        if (sharedPreferences == settingsPrefs && "speed_bubble_move_button_enabled".equals(key)) {
            handler.post(new BubbleTask(this, 12));
            return;
        }
        if (sharedPreferences == settingsPrefs && "speed_bubble_road_alerts_enabled".equals(key)) {
            handler.post(new BubbleTask(this, 2));
            return;
        }
        if (sharedPreferences == settingsPrefs && "vietmap_auto_start_enabled".equals(key)) {
            handler.post(new BubbleTask(this, 3));
            return;
        }
        if (sharedPreferences == settingsPrefs && ("speed_bubble_scale_percent".equals(key) || "speed_bubble_vertical".equals(key) || "speed_bubble_hide_frame".equals(key) || "speed_bubble_background_transparency_percent".equals(key) || CarViewPrefs.isWazeSettingKey(key))) {
            handler.post(new BubbleTask(this, 4));
            return;
        }
        if (sharedPreferences == settingsPrefs && "speed_bubble_source".equals(key)) {
            handler.post(new BubbleTask(this, 5));
            return;
        }
        // The owner's own savePosition writes also arrive here and trigger the position task.
        if (sharedPreferences == vietmapPrefs && ("position_x".equals(key) || "position_y".equals(key))) {
            handler.post(new BubbleTask(this, 6));
            return;
        }
        // Returns unless the change is in the waze or wyn file and is one of the five data keys
        // the bubble views use.
        if ((sharedPreferences != wazePrefs && sharedPreferences != wynPrefs) || !"limit".equals(key) && !"speed".equals(key) && !"bubble_visible".equals(key) && !"service_connected".equals(key) && !"hud_state".equals(key)) {
            return;
        }

        handler.post(new DispatchRunnable4(6, this, sharedPreferences));
    }

    /**
     * The top inset is 10 dp, or half of the free height when that is smaller. With 10 px free,
     * minY is 5 px, so a bubble that barely fits is centred.
     */
    public final float getMinY() {
        return Math.min(dp(POSITION_TOP_MARGIN_DP), Math.max(0, container.getHeight() - bubbleRoot.getHeight()) / 2f);
    }

    /**
     * Moves the bubble 0.12 of the velocity and saves the position; 1000 px/s gives 120 px before
     * clamping. It returns false outside move mode.
     */
    public final boolean flingBy(float velocityX, float velocityY) {
        if (!visible || closed || !dragEnabled) {
            return false;
        }

        bubbleRoot.getX();
        bubbleRoot.getY();
        moveBubble((velocityX * 0.12f) + bubbleRoot.getX(), (velocityY * 0.12f) + bubbleRoot.getY());
        bubbleRoot.getX();
        bubbleRoot.getY();
        saveBubblePosition();
        return true;
    }

    /**
     * Subtracts the deltas, so a positive dx moves the bubble left; the result is clamped and
     * saved, and it returns false outside move mode.
     */
    public final boolean dragBy(float dx, float dy) {
        if (!visible || closed || !dragEnabled) {
            return false;
        }

        bubbleRoot.getX();
        bubbleRoot.getY();
        moveBubble(bubbleRoot.getX() - dx, bubbleRoot.getY() - dy);
        bubbleRoot.getX();
        bubbleRoot.getY();
        saveBubblePosition();
        return true;
    }


    /**
     * True only for the source values "waze" and "wyn"; any other value takes the widget path. The
     * setting is read on every call.
     */
    public final boolean isAutoApp() {
        return isWazeSource() || isWynSource();
    }

    public final boolean isWazeSource() {
        return "waze".equals(CarViewPrefs.getSpeedBubbleSource(appContext));
    }

    public final boolean isWynSource() {
        return "wyn".equals(CarViewPrefs.getSpeedBubbleSource(appContext));
    }

    /**
     * Reserves up to 10 dp at the right, or half of the free width when that is smaller, except in
     * vertical mode on the widget path.
     */
    public final float getMaxX() {
        float maxX = Math.max(0, container.getWidth() - bubbleRoot.getWidth());
        if (!CarViewPrefs.isSpeedBubbleVertical(appContext) || isAutoApp()) {
            maxX -= Math.min(dp(POSITION_TOP_MARGIN_DP), maxX / 2f);
        }

        return maxX;
    }

    /**
     * Mirrors minY as a bottom inset, and never returns less than minY, so the Y range is never
     * negative.
     */
    public final float getMaxY() {
        return Math.max(getMinY(), container.getHeight() - bubbleRoot.getHeight() - getMinY());
    }
}
