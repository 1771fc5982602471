/*
 * Builds a stepper for the maps guidance size: a title, then smaller, reset and larger buttons,
 * plus a disabled preview bubble in the non-compact layout. The shown percent and the enabled
 * state of the step buttons come from ShareState.getBubbleSize and are refreshed by updateLabels,
 * which runs at the end of construction and on every attach. While attached, the view keeps
 * prefsListener registered on the CarView preferences.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Stepper for the maps guidance size, with a preview bubble when not compact.
 */
public final class FontSizeView extends LinearLayout {
    /**
     * Kept as a field because SharedPreferences holds registered listeners only weakly, and the
     * same instance must reach both register and unregister.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 17);
    public final Context appContext;
    public final Button smallerButton;
    public final Button largerButton;
    public final Button resetButton;
    public final GuidanceBubbleView previewView;

    public FontSizeView(@NonNull Context context, @NonNull Context appContext, boolean compact) {
        super(context);
        this.appContext = appContext;
        setOrientation(compact ? HORIZONTAL : VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(0, dp(compact ? 4 : 12), 0, dp(compact ? 4 : 8));

        TextView title = new TextView(context);
        title.setText(AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_size));
        title.setTextSize(compact ? 14f : 15f);
        title.setTextColor(context.getColor(R.color.cv_text));
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // In compact mode the title sits beside the buttons and takes weight 1 to fill the
        // leftover width; otherwise it stacks above them and spans the row.
        LayoutParams titleLp = compact
                ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(title, titleLp);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER_VERTICAL);

        // These labels are placeholders; the reset button's 100% is replaced with the stored
        // percent by updateLabels.
        smallerButton = createButton(R.string.maps_guidance_smaller, new ContextRunnable(appContext, 4), "\u2212");
        largerButton = createButton(R.string.maps_guidance_larger, new ContextRunnable(appContext, 5), "+");
        resetButton = createButton(R.string.maps_guidance_size_reset, new ContextRunnable(appContext, 6), "100%");

        int stepWidth = dp(compact ? 48 : 56);
        buttons.addView(smallerButton, new LayoutParams(stepWidth, dp(48)));
        // In the non-compact row, the reset button takes weight 1 between the two fixed-width
        // steps; compact mode gives it a fixed 68dp.
        LayoutParams resetLp = compact
                ? new LayoutParams(dp(68), dp(48))
                : new LayoutParams(0, dp(48), 1f);
        buttons.addView(resetButton, resetLp);
        buttons.addView(largerButton, new LayoutParams(stepWidth, dp(48)));
        LayoutParams buttonsLp = new LayoutParams(compact ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (!compact) {
            buttonsLp.topMargin = dp(6);
        }
        addView(buttons, buttonsLp);

        // previewView is final, so the compact path must assign it null before returning early,
        // and updateLabels checks for that null.
        if (compact) {
            previewView = null;
            updateLabels();
            return;
        }

        previewView = new GuidanceBubbleView(context, appContext);
        previewView.showGuidance(new ValueObserver(
                "preview",
                "200 m",
                AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_preview_turn),
                AndroidUtil.getLocalizedString(appContext, R.string.maps_guidance_preview_summary),
                4));
        // The preview is display only: it and its close view are disabled and unfocusable, so they
        // take no clicks or focus.
        previewView.setEnabled(false);
        previewView.setFocusable(false);
        previewView.closeView.setEnabled(false);
        previewView.closeView.setFocusable(false);

        OverlayFrameLayout previewFrame = new OverlayFrameLayout(this, context);
        previewFrame.addView(previewView);
        addView(previewFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateLabels();
    }

    public final @NonNull Button createButton(int descriptionResId, @NonNull Runnable onClick, @NonNull String fallbackLabel) {
        Button button = new Button(getContext());
        button.setText(fallbackLabel);
        button.setTextSize(16f);
        button.setAllCaps(false);
        // Both minimum widths are cleared so that the 48dp or 56dp step width set by the caller is
        // not widened by the button's default minimum.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(4), 0, dp(4), 0);
        button.setContentDescription(AndroidUtil.getLocalizedString(appContext, descriptionResId));
        button.setTooltipText(AndroidUtil.getLocalizedString(appContext, descriptionResId));
        button.setTextColor(getContext().getColor(R.color.cv_primary));
        button.setBackgroundTintList(ColorStateList.valueOf(getContext().getColor(R.color.cv_surface_high)));
        button.setOnClickListener(new DispatchClickListener(5, this, onClick));
        return button;
    }

    public final int dp(int value) {
        // Rounds to the nearest pixel: at density 2.0, dp(12) gives 24, and at 1.5, dp(7) gives
        // 10.5, rounded to 11.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void updateLabels() {
        int percent = ShareState.getBubbleSize(appContext);
        resetButton.setText(percent + "%");
        // The steps stop at the range ends: at 80 the smaller button is disabled and at 150 the
        // larger one, while for example 120 leaves both enabled and shows 120%.
        smallerButton.setEnabled(percent > 80);
        largerButton.setEnabled(percent < 150);
        if (previewView != null) {
            previewView.applyScale();
        }
        requestLayout();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CarViewPrefs.getCarviewPreferences(appContext).registerOnSharedPreferenceChangeListener(prefsListener);
        // Refreshed on attach because the stored size may have changed while the view was detached
        // and not listening.
        updateLabels();
    }

    @Override
    public final void onDetachedFromWindow() {
        CarViewPrefs.getCarviewPreferences(appContext).unregisterOnSharedPreferenceChangeListener(prefsListener);
        super.onDetachedFromWindow();
    }
}
