/*
 * Builds a vertical settings panel for Maps guidance in code and keeps it in step with preferences
 * and access state. The constructor builds the switch, status line, hint, font-size control and
 * two buttons, then calls refreshState once. refreshState reads ShareState and rewrites the
 * switch, status text and colour, and which buttons are shown. While the view is attached, a
 * preferences listener stays registered. Each time the view becomes visible, refreshRunnable is
 * posted. Detaching removes both.
 */
package com.garlalio.internal;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Settings panel for Maps guidance: an enable switch, a status line and buttons for
 * granting access and phone help.
 */
public final class MapsGuidanceView extends LinearLayout {
    @NonNull public final CarBrowserActivity host;
    @NonNull public final Switch enableSwitch;
    @NonNull public final TextView statusText;
    @NonNull public final Button grantButton;
    @NonNull public final Button helpButton;
    /**
     * True only while refreshState sets the switch itself, which tells that change apart from a
     * user toggle.
     */
    public boolean suppressListener;

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 13);
    /**
     * Follows the aggregated visibility and is reset to false on detach.
     */
    public boolean visible;
    /**
     * The access state seen by the last refresh, used to spot the moment access becomes granted.
     */
    public boolean guidanceReady;

    public final ScheduledTask refreshRunnable = new ScheduledTask(this, 14);

    /**
     * Both parameters are CarBrowserActivity; labels are localised through host.
     */
    public MapsGuidanceView(@NonNull CarBrowserActivity context, @NonNull CarBrowserActivity host) {
        super(context);
        this.host = host;
        setOrientation(VERTICAL);

        enableSwitch = new Switch(context);
        enableSwitch.setText(AndroidUtil.getLocalizedString(host, R.string.maps_guidance_enabled));
        enableSwitch.setTextSize(18f);
        enableSwitch.setTextColor(context.getColor(R.color.cv_text));
        enableSwitch.setMinHeight(dp(56));
        enableSwitch.setPadding(dp(4), 0, dp(4), 0);
        enableSwitch.setTag("maps_guidance_enabled");
        addView(enableSwitch, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        statusText = new TextView(context);
        statusText.setTextSize(16f);
        statusText.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        statusText.setPadding(dp(4), dp(6), dp(4), dp(6));
        statusText.setAccessibilityLiveRegion(ACCESSIBILITY_LIVE_REGION_POLITE);
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        TextView detail = new TextView(context);
        detail.setText(AndroidUtil.getLocalizedString(host, R.string.maps_guidance_car_hint));
        detail.setTextSize(14f);
        detail.setTextColor(context.getColor(R.color.cv_text_muted));
        detail.setPadding(dp(4), 0, dp(4), dp(8));
        addView(detail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(new FontSizeView(context, host, true),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The grant button gets inverted colours, so it is the prominent action.
        grantButton = addActionButton(R.string.maps_guidance_car_grant, new Runner(host, 1));
        grantButton.setTextColor(context.getColor(R.color.cv_background));
        grantButton.setBackgroundTintList(ColorStateList.valueOf(context.getColor(R.color.cv_primary)));
        helpButton = addActionButton(R.string.maps_guidance_car_phone_help, new Runner(host, 2));

        // The listener is attached before the first refreshState, which is safe because
        // refreshState raises suppressListener around its setChecked.
        enableSwitch.setOnCheckedChangeListener(new ToggleListener(5, this, host));
        refreshState();
    }

    /**
     * Appends a full-width button with a 6 dp top margin, tagged with its label resource id. The
     * order of calls sets the order of the buttons.
     */
    @NonNull
    public final Button addActionButton(int labelResId, @NonNull Runnable action) {
        Button button = new Button(getContext());
        button.setText(AndroidUtil.getLocalizedString(host, labelResId));
        button.setAllCaps(false);
        button.setTextSize(16f);
        button.setMinHeight(dp(48));
        button.setTag(labelResId);
        button.setOnClickListener(new ButtonClickListener3(13, action));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(6);
        addView(button, params);
        return button;
    }

    public final int dp(int value) {
        // Example: at density 2.75, dp(6) is round(16.5), which gives 17 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * The status is chosen by priority: disabled first, then access needed, then receiving, then
     * ready. Example: enabled, access granted and not receiving gives "ready".
     */
    public final void refreshState() {
        boolean accessOk = ShareState.isListenerGranted(host);
        boolean enabled = ShareState.isEnabled(host);
        boolean receiving = ShareState.holder.ready;
        suppressListener = true;
        enableSwitch.setChecked(enabled);
        suppressListener = false;
        int statusRes = !enabled ? R.string.setting_status_disabled
                : !accessOk ? R.string.maps_guidance_car_access_needed
                : receiving ? R.string.maps_guidance_car_receiving
                : R.string.maps_guidance_ready;
        String message = AndroidUtil.getLocalizedString(host, statusRes);
        // Only update the text when it changed.
        if (!message.contentEquals(statusText.getText())) {
            statusText.setText(message);
        }
        // The colour is muted when disabled and primary when access is granted; otherwise a fixed
        // colour literal is used.
        statusText.setTextColor(!enabled ? getContext().getColor(R.color.cv_text_muted)
                : accessOk ? getContext().getColor(R.color.cv_primary)
                : -14739);
        grantButton.setVisibility(enabled && !accessOk ? VISIBLE : GONE);
        // The grant button appears only when guidance is enabled and access is missing. The help
        // button appears only with access granted and on devices that pass the SetupHelper check.
        helpButton.setVisibility(enabled && accessOk && SetupHelper.isXiaomiDevice() ? VISIBLE : GONE);
        // A rebind is requested only when access turns from missing to granted, not on every
        // refresh.
        if (accessOk && !guidanceReady) ShareState.requestRebindIfNeeded(host);
        guidanceReady = accessOk;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CarViewPrefs.getCarviewPreferences(host).registerOnSharedPreferenceChangeListener(prefsListener);
        // On every attach, a rebind is requested and the panel is refreshed, so it never shows
        // state from before it was detached.
        ShareState.requestRebindIfNeeded(host);
        refreshState();
    }

    @Override
    public final void onDetachedFromWindow() {
        visible = false;
        removeCallbacks(refreshRunnable);
        CarViewPrefs.getCarviewPreferences(host).unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        visible = isVisible;
        // Removing before posting keeps at most one refresh queued.
        removeCallbacks(refreshRunnable);
        if (visible) post(refreshRunnable);
    }
}
