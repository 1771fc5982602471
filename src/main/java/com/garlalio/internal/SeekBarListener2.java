package com.garlalio.internal;

import android.widget.SeekBar;

/**
 * Drives seeking in CarBrowserActivity. Touching the bar moves the custom-view generation on by
 * one, which makes the token of a still pending seek stale.
 */
class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
    final CarBrowserActivity activity;

    public SeekBarListener2(CarBrowserActivity activity) {
        this.activity = activity;
    }

    public static void dispatchApplyProgress(SeekBarListener2 listener, int progress) {
        listener.applyProgress(progress);
    }

    /**
     * Applies the seek only if the token is still the current generation and the user is not
     * dragging again.
     * Any other token is treated as stale and ignored.
     */
    private void applyProgress(int progress) {
        if (progress == CarBrowserActivity.accessCustomViewGeneration(this.activity) && !CarBrowserActivity.isUserSeeking(this.activity)) {
            CarBrowserActivity.setSeekInProgress(this.activity, false);
            CarBrowserActivity.forwardUpdateProgress(this.activity, CarBrowserActivity.getPositionMs(this.activity), CarBrowserActivity.getDurationMs(this.activity));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates are ignored. A drag always updates the time label but
        // previews only outside fullscreen.
        if (fromUser) {
            CarBrowserActivity.accessCurrentTimeView(this.activity).setText(CarBrowserActivity.forwardFormatTime(this.activity, progress));
            if (!CarBrowserActivity.isUserSeeking(this.activity)) {
                CarBrowserActivity.invokeSeekToSeconds(this.activity, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CarBrowserActivity.setUserSeeking(this.activity, true);
        CarBrowserActivity.setSeekInProgress(this.activity, true);
        CarBrowserActivity.setCustomViewGeneration(this.activity, CarBrowserActivity.accessCustomViewGeneration(this.activity) + 1);
        // Cancels the pending hide so the controls stay visible while dragging.
        CarBrowserActivity.getMainHandler(this.activity).removeCallbacks(CarBrowserActivity.getHideControlsTask(this.activity));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentToken = CarBrowserActivity.accessCustomViewGeneration(this.activity) + 1;
        int progress = seekBar.getProgress();
        CarBrowserActivity.setCustomViewGeneration(this.activity, currentToken);
        CarBrowserActivity.setUserSeeking(this.activity, false);
        // Progress is in seconds and the offset in milliseconds, clamped to the duration. For
        // example, progress 90 gives 90000, capped at 60000 for a 60 s clip.
        CarBrowserActivity.setPositionMs(this.activity, Math.min(CarBrowserActivity.getDurationMs(this.activity), ((long) progress) * 1000));
        CarBrowserActivity.invokeSeekToSeconds(this.activity, progress);
        // After 700 ms the token is checked again by applyProgress.
        seekBar.postDelayed(new DismissHandler(this, currentToken, 0), 700);
        CarBrowserActivity.invokeScheduleControlsHide(this.activity);
    }
}
