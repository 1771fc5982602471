package com.garlalio.internal;

import android.widget.SeekBar;

/**
 * Drives seeking in CarBrowserActivity. Touching the bar sets the display mode to a token of
 * getCustomViewCount() + 1.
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
     * Applies the seek only if the token still equals getCustomViewCount() and fullscreen is off.
     * Any other token is treated as stale and ignored.
     */
    private void applyProgress(int progress) {
        if (progress == CarBrowserActivity.getCustomViewCount(this.activity) && !CarBrowserActivity.isFullscreenActive(this.activity)) {
            CarBrowserActivity.setPendingFlag(this.activity, false);
            CarBrowserActivity.applySeek(this.activity, CarBrowserActivity.getSeekPosition(this.activity), CarBrowserActivity.getDuration(this.activity));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress updates are ignored. A drag always updates the time label but
        // previews only outside fullscreen.
        if (fromUser) {
            CarBrowserActivity.getTimeLabel(this.activity).setText(CarBrowserActivity.formatTime(this.activity, progress));
            if (!CarBrowserActivity.isFullscreenActive(this.activity)) {
                CarBrowserActivity.previewSeek(this.activity, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        CarBrowserActivity.setRequestedFlag(this.activity, true);
        CarBrowserActivity.setPendingFlag(this.activity, true);
        CarBrowserActivity.setDisplayMode(this.activity, CarBrowserActivity.getCustomViewCount(this.activity) + 1);
        // Cancels the pending hide so the controls stay visible while dragging.
        CarBrowserActivity.getMainHandler(this.activity).removeCallbacks(CarBrowserActivity.getHideControlsTask(this.activity));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentToken = CarBrowserActivity.getCustomViewCount(this.activity) + 1;
        int progress = seekBar.getProgress();
        CarBrowserActivity.setDisplayMode(this.activity, currentToken);
        CarBrowserActivity.setRequestedFlag(this.activity, false);
        // Progress is in seconds and the offset in milliseconds, clamped to the duration. For
        // example, progress 90 gives 90000, capped at 60000 for a 60 s clip.
        CarBrowserActivity.setSeekOffset(this.activity, Math.min(CarBrowserActivity.getDuration(this.activity), ((long) progress) * 1000));
        CarBrowserActivity.previewSeek(this.activity, progress);
        // After 700 ms the token is checked again by applyProgress.
        seekBar.postDelayed(new DismissHandler(this, currentToken, 0), 700);
        CarBrowserActivity.commitSeek(this.activity);
    }
}
