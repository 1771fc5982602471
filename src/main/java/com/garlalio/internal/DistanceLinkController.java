/*
 * Keeps a switch, a button and a status label in step with the distance link, and starts or stops
 * LinkHelper as the host activity resumes and pauses. The constructor wires listeners, registers
 * for application-wide lifecycle callbacks and runs refresh once. onActivityResumed adds
 * refreshTask to DistanceTracker.listeners and runs it, onActivityPaused removes it and stops the
 * link, and onActivityDestroyed does both and unregisters. The resumed, installed and active
 * fields carry state between these callbacks and refresh.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.app.Application;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class DistanceLinkController implements Application.ActivityLifecycleCallbacks {

    public final Activity activity;

    public final Switch toggle;

    public final Button openButton;

    public final TextView statusText;

    public final LongPressRunnable refreshTask = new LongPressRunnable(this, 5);

    // Set while the views are being updated from code.
    public boolean updating;

    /**
     * Cached result of LinkHelper.isInstalled, re-read on every resume so a change made while away
     * is picked up.
     */
    public boolean installed;

    public boolean resumed;

    /**
     * True while this controller has started LinkHelper, so start and stop run only on
     * transitions.
     */
    public boolean active;

    public DistanceLinkController(Activity activity, Switch toggle, Button openButton, TextView statusText) {
        this.activity = activity;
        this.toggle = toggle;
        this.openButton = openButton;
        this.statusText = statusText;
        installed = LinkHelper.isInstalled(activity);
        toggle.setOnCheckedChangeListener(new ToggleListener(0, this, activity));
        openButton.setOnClickListener(new ActionClickListener(this, 0));
        activity.getApplication().registerActivityLifecycleCallbacks(this);
        refresh();
    }

    public void refresh() {
        final Activity activity;
        boolean installed;
        boolean enabled;
        boolean active;
        String status;
        int color;
        String action;
        activity = this.activity;
        // A late call after the activity is finishing or destroyed would touch dead views, so it
        // does nothing.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        installed = this.installed;
        enabled = DistanceTracker.isFollowingDistanceEnabled(activity);
        // The link should run only when the activity is resumed, the helper is installed and the
        // setting is on; for example resumed and installed but disabled gives false and stops a
        // running link.
        active = this.resumed && installed && enabled;
        if (active && !this.active) {
            this.active = true;
            LinkHelper.start(activity);
        } else if (!active && this.active) {
            this.active = false;
            LinkHelper.stop();
        }
        boolean connected = installed && enabled && LinkHelper.connected;
        CameraAlert camera = DistanceTracker.current;
        boolean receiving1 = connected && camera.visible
                && camera.isFresh(SystemClock.elapsedRealtime());
        // The flag is cleared in finally so a throwing update cannot leave it stuck on.
        this.updating = true;
        try {
            if (this.toggle.isChecked() != enabled) {
                this.toggle.setChecked(enabled);
            }
            // The first failing condition picks the message: missing app, setting off, not
            // connected, then receiving or searching depending on fresh camera data.
            int resId = !installed ? R.string.distance_link_missing
                    : !enabled ? R.string.distance_link_off
                    : !connected ? R.string.distance_link_waiting
                    : receiving1 ? R.string.distance_link_receiving
                    : R.string.distance_link_searching;
            status = activity.getString(resId);
            // Views are written only when the value differs, avoiding redundant text and color
            // updates.
            if (!status.contentEquals(this.statusText.getText())) {
                this.statusText.setText(status);
            }
            color = !installed ? -12409
                    : !enabled ? activity.getColor(R.color.cv_text_muted)
                    : receiving1 ? -13047610
                    : -5325104;
            if (this.statusText.getCurrentTextColor() != color) {
                this.statusText.setTextColor(color);
            }
            this.statusText.setCompoundDrawableTintList(ColorStateList.valueOf(color));
            action = activity.getString(installed ? R.string.distance_link_open : R.string.distance_link_install);
            if (!action.contentEquals(this.openButton.getText())) {
                this.openButton.setText(action);
            }
        } finally {
            this.updating = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Callbacks arrive for every activity in the application, so each handler ignores all but
        // its own.
        if (activity != this.activity) {
            return;
        }
        this.resumed = false;
        DistanceTracker.listeners.remove(this.refreshTask);
        if (this.active) {
            this.active = false;
            LinkHelper.stop();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        this.installed = LinkHelper.isInstalled(activity);
        this.resumed = true;
        DistanceTracker.listeners.add(this.refreshTask);
        this.refreshTask.run();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity != this.activity) {
            return;
        }
        // Reuses the pause path to drop the listener and stop the link before unregistering.
        onActivityPaused(activity);
        this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
