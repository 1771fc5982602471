/*
 * Runs one of several small deferred actions, chosen by kind, against a target and a payload whose
 * types depend on that kind. A wrong pairing fails with ClassCastException only when run()
 * executes. The actions forward lifecycle events, scroll, deliver a service binder, pass errors
 * on, chain callbacks, kill a process, refresh preferences, register speed-widget listeners, build
 * the widget setup screen, run two runnables and evaluate JavaScript in a WebView. Kind 9 posts a
 * new kind 7 or kind 8 instance to SpeedWidgetController.mainHandler, so registering a listener
 * and its first delivery run as separate steps.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.car.app.Screen;

import com.garlalio.youtube.SettingsActivity;
import com.garlalio.youtube.VietmapWidgetSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchRunnable4 implements Runnable {

    /**
     * Target and payload are untyped; run() casts each of them to the type its kind expects, with
     * no checks.
     */
    public final Object target;
    /**
     * Selects the branch in run(): values 0 to 11 have their own case, and any other value falls
     * through to the JavaScript branch.
     */
    public final int kind;
    public final Object payload;

    /**
     * Arguments arrive as kind, target, payload, which differs from the field order.
     */
    public DispatchRunnable4(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        WebView wv;
        String escHostJs;

        switch (this.kind) {
            case 0: {
                // Forwards the lifecycle event to the screen.
                ((Screen) target).dispatchLifecycleEvent((androidx.lifecycle.Lifecycle.Event) payload);
                return;
            }
            case 1: {
                SettingsActivity settingsActivity = (SettingsActivity) target;
                View targetView = (View) payload;
                ((ScrollView) settingsActivity.findViewById(R.id.settings_root)).smoothScrollTo(0, targetView.getTop());
                return;
            }
            case 2: {
                BoundServiceConnection listenerHandle = (BoundServiceConnection) target;
                IBinder serviceBinder = (IBinder) payload;
                // Every registered connection receives the same binder, in HashMap iteration
                // order, which has no fixed ordering.
                for (ServiceConnection conn : (java.util.Collection<ServiceConnection>) listenerHandle.connections.values()) {
                    conn.onServiceConnected(listenerHandle.componentName, serviceBinder);
                }
                return;
            }
            case 3: {
                ErrorHandler errorHandler = (ErrorHandler) target;
                IOException ioException = (IOException) payload;
                // The IOException reaches the callback on whatever thread runs this runnable.
                errorHandler.callback.onError(ioException);
                return;
            }
            case 4: {
                CallbackChain callbackChain = (CallbackChain) target;
                SwitchRunnable switchRunnable = (SwitchRunnable) payload;
                // The switch runnable runs first, and complete() is called only after it returns;
                // if it throws, complete() is skipped.
                switchRunnable.run();
                callbackChain.complete();
                return;
            }
            case 5: {
                AtomicBoolean atomicBoolean = (AtomicBoolean) target;
                Process process = (Process) payload;
                // The flag is set before the kill, so code that observes the process ending can
                // already read it as true.
                atomicBoolean.set(true);
                process.destroyForcibly();
                return;
            }
            case 6: {
                LayoutOwner layoutOwner = (LayoutOwner) target;
                SharedPreferences sharedPrefs = (SharedPreferences) payload;
                boolean shouldUpdate = false;
                // The changed SharedPreferences instance is compared by identity. A change counts
                // only when it belongs to the source that is currently active, and changes to the
                // other source's preferences are ignored.
                if (sharedPrefs == layoutOwner.wazePrefs && layoutOwner.isWazeSource()) {
                    shouldUpdate = true;
                } else if (sharedPrefs == layoutOwner.wynPrefs && layoutOwner.isWynSource()) {
                    shouldUpdate = true;
                }
                // A closed owner never reapplies, even when the change matched its source.
                if (!layoutOwner.closed && shouldUpdate) {
                    layoutOwner.applyPreferences();
                }
                return;
            }
            case 7: {
                SpeedWidgetHelper speedWidgetHelper = (SpeedWidgetHelper) target;
                AppWidgetHostView widgetView = (AppWidgetHostView) payload;
                // The announcement is skipped if the helper has left pendingListeners since this
                // was posted. RuntimeExceptions thrown while announcing are swallowed and do not
                // propagate to the thread running this.
                if (SpeedWidgetController.pendingListeners.contains(speedWidgetHelper)) {
                    try {
                        speedWidgetHelper.announceSpeed(widgetView);
                    } catch (RuntimeException ignored) {
                    }
                }
                return;
            }
            case 8: {
                SpeedWidgetController controller = (SpeedWidgetController) target;
                SpeedWidgetHelper speedWidgetHelper2 = (SpeedWidgetHelper) payload;
                // Delivery is dropped when another controller has become the singleton or the
                // helper is no longer pending.
                if (SpeedWidgetController.instance != controller || !SpeedWidgetController.pendingListeners.contains(speedWidgetHelper2)) {
                    return;
                }
                try {
                    speedWidgetHelper2.onBitmapLoaded(SpeedWidgetController.getSnapshot());
                } catch (RuntimeException ignored) {
                }
                return;
            }
            case 9: {
                SpeedWidgetHelper helper = (SpeedWidgetHelper) target;
                Context context = (Context) payload;
                Handler handler = SpeedWidgetController.mainHandler;
                // The helper joins pendingListeners before the controller updates, so the
                // membership checks in kinds 7 and 8 pass unless the helper is removed before they
                // run.
                SpeedWidgetController.pendingListeners.add(helper);
                SpeedWidgetController controller2 = SpeedWidgetController.getInstance(context);
                controller2.update();
                AppWidgetHostView widgetView2 = controller2.widgetView;
                // When a host view exists, the helper gets kind 7, which announces from that view.
                // Otherwise kind 8 passes it the controller's snapshot. Either way, delivery
                // happens later on mainHandler.
                if (widgetView2 != null) {
                    handler.post(new DispatchRunnable4(7, helper, widgetView2));
                } else {
                    handler.post(new DispatchRunnable4(8, controller2, helper));
                }
                return;
            }
            case 10: {
                VietmapWidgetSetupActivity setupActivity = (VietmapWidgetSetupActivity) target;
                Bundle bundle = (Bundle) payload;
                // Nothing is built for an activity that is already finishing or destroyed, because
                // this may run after teardown has begun.
                if (setupActivity.isFinishing() || setupActivity.isDestroyed()) {
                    return;
                }
                // Each run creates a fresh controller and replaces any earlier one.
                setupActivity.controller = new WidgetSetupHelper(setupActivity);
                Intent intent = setupActivity.getIntent();
                WidgetSetupHelper helper2 = setupActivity.controller;
                Activity hostActivity = helper2.activity;
                // Without the widget provider, the setup screen is built in code. Every view the
                // controller updates later is kept in one of its fields.
                if (!LayoutOwner.hasWidgetProvider(hostActivity)) {
                    helper2.connected = true;
                    LinearLayout mainLayout = new LinearLayout(hostActivity);
                    mainLayout.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.setPadding(helper2.dpToPx(24), helper2.dpToPx(24), helper2.dpToPx(24), helper2.dpToPx(24));
                    mainLayout.setBackgroundColor(-16249063);
                    mainLayout.addView(helper2.createTextView(true, R.string.connect_vietmap, 25));
                    TextView installDesc = helper2.createTextView(false, R.string.vietmap_native_requirements, 14);
                    installDesc.setTextColor(-6377537);
                    installDesc.setPadding(0, helper2.dpToPx(8), 0, 0);
                    mainLayout.addView(installDesc);
                    helper2.titleView = helper2.createTextView(true, R.string.vietmap_connection_not_setup, 17);
                    android.graphics.drawable.GradientDrawable bg = MathUtil.createSolidDrawable(-15457227);
                    bg.setCornerRadius((float) helper2.dpToPx(16));
                    helper2.titleView.setBackground(bg);
                    helper2.titleView.setPadding(helper2.dpToPx(16), helper2.dpToPx(16), helper2.dpToPx(16), helper2.dpToPx(16));
                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    titleParams.topMargin = helper2.dpToPx(20);
                    mainLayout.addView(helper2.titleView, titleParams);
                    helper2.helpView = helper2.createTextView(false, R.string.vietmap_native_step_connection_help, 15);
                    helper2.helpView.setTextColor(-6377537);
                    helper2.helpView.setPadding(0, helper2.dpToPx(12), 0, helper2.dpToPx(8));
                    mainLayout.addView(helper2.helpView);
                    helper2.connectionPanel = new LinearLayout(hostActivity);
                    helper2.connectionPanel.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.addView(helper2.connectionPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    helper2.actionButton = helper2.addActionButton(helper2.connectionPanel, R.string.vietmap_native_connection_title, new NavigationActionRunnable(helper2, 0));
                    helper2.primaryButton = helper2.addActionButton(mainLayout, R.string.open_vietmap, new NavigationActionRunnable(helper2, 1));
                    TextView overlayDesc = helper2.createTextView(false, R.string.vietmap_native_step_bubble_help, 14);
                    overlayDesc.setTextColor(-6377537);
                    mainLayout.addView(overlayDesc);
                    helper2.helpPanel = new LinearLayout(hostActivity);
                    helper2.helpPanel.setOrientation(LinearLayout.VERTICAL);
                    mainLayout.addView(helper2.helpPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    helper2.phoneState = new SessionStore(hostActivity);
                    helper2.panelButton = helper2.addActionButton(helper2.helpPanel, R.string.launcher_phone_panel_off, new NavigationActionRunnable(helper2, 2));
                    // The description text depends on whether AutoSupport reports compat mode.
                    TextView screenDesc = helper2.createTextView(false, AutoSupport.isCompatMode() ? R.string.vietmap_native_compat_help : R.string.vietmap_native_screen_help, 14);
                    screenDesc.setTextColor(-6377537);
                    helper2.helpPanel.addView(screenDesc);
                    helper2.addActionButton(mainLayout, R.string.vietmap_native_done, new ActivityActionRunnable(hostActivity, 1));
                    ScrollView scrollView = new ScrollView(hostActivity);
                    scrollView.setFillViewport(true);
                    scrollView.addView(mainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    hostActivity.setContentView(scrollView);
                    Preconditions2.applyWindowInsets(scrollView);
                    // refreshUi runs last, after every stored view exists and the content has been
                    // set.
                    helper2.refreshUi();
                } else {
                    // The widget id comes from the intent extra. A value of 0, which is also the
                    // default when the extra is absent, is replaced by the id from ensureWidgetId.
                    helper2.setupState = intent.getIntExtra("VietmapAppWidgetId", 0);
                    if (helper2.setupState == 0) {
                        helper2.setupState = LayoutOwner.ensureWidgetId(hostActivity);
                    }
                    // The three flags come from the bundle; with a null bundle, all of them are
                    // false.
                    helper2.hasPendingCheck = bundle != null && bundle.getBoolean("BindingStarted");
                    helper2.overlayRequested = bundle != null && bundle.getBoolean("WaitingForOverlay");
                    helper2.overlayPending = bundle != null && bundle.getBoolean("OverlayScreenVisited");
                    // The bind flow starts only when neither binding nor overlay waiting was
                    // recorded, so a restored bundle does not repeat it. hasPendingCheck is set
                    // first to mark the flow as started.
                    if (!helper2.hasPendingCheck && !helper2.overlayRequested) {
                        helper2.hasPendingCheck = true;
                        AppWidgetManager manager = AppWidgetManager.getInstance(hostActivity);
                        AppWidgetProviderInfo info = manager.getAppWidgetInfo(helper2.setupState);
                        // An id already bound to VIETMAP_PROVIDER skips binding and goes straight
                        // to the overlay check.
                        if (info != null && LayoutOwner.VIETMAP_PROVIDER.equals(info.provider)) {
                            helper2.checkOverlayPermission();
                        } else {
                            int currentId = helper2.setupState;
                            ComponentName provider = LayoutOwner.VIETMAP_PROVIDER;
                            android.os.Bundle options = LayoutOwner.buildWidgetOptions();
                            // Binding is tried silently first. Only if the system refuses is the
                            // bind activity launched, and its outcome comes back as an activity
                            // result with request code 302.
                            if (manager.bindAppWidgetIdIfAllowed(currentId, provider, options)) {
                                helper2.checkOverlayPermission();
                            } else {
                                Intent bindIntent = new Intent("android.appwidget.action.APPWIDGET_BIND")
                                        .putExtra("appWidgetId", helper2.setupState)
                                        .putExtra("appWidgetProvider", provider)
                                        .putExtra("appWidgetOptions", LayoutOwner.buildWidgetOptions());
                                try {
                                    hostActivity.startActivityForResult(bindIntent, 302);
                                } catch (RuntimeException e) {
                                    // If launching the bind screen throws, a toast is shown and
                                    // the setup activity closes.
                                    Toast.makeText(hostActivity, "Không thể mở màn hình liên kết widget VIETMAP LIVE", Toast.LENGTH_LONG).show();
                                    hostActivity.finish();
                                }
                            }
                        }
                    }
                }
                // The controller did not exist when the activity resumed, so if the activity is
                // already resumed, it receives that notification now.
                if (setupActivity.resumed) {
                    setupActivity.controller.onActivityResumed();
                    return;
                }
                return;
            }
            case 11: {
                Runnable runnable = (Runnable) target;
                Runnable runnable2 = (Runnable) payload;
                // The target runnable runs before the payload runnable; if the first one throws,
                // the second never runs.
                runnable.run();
                runnable2.run();
                return;
            }
            default: {
                wv = (WebView) target;
                escHostJs = (String) payload;
                // The payload becomes the body of an immediately invoked function, so its var
                // declarations stay local and a bare return is allowed. The result is discarded
                // because no callback is given.
                wv.evaluateJavascript("(function(){" + escHostJs + "})();", null);
                return;
            }
        }
    }
}
