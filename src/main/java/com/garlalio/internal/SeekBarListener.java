/*
 * Seek bar listener for two controls, chosen by kind: 0 drives a CarViewMediaPanel, and any other
 * value drives a BrowserController's video view. The panel only updates its time label while the
 * bar is dragged and seeks on release. The browser seeks on release, and also seeks live for user
 * changes made outside a touch drag, while scrubbing is false.
 */
package com.garlalio.internal;

import android.view.KeyEvent;
import android.widget.SeekBar;

import com.garlalio.youtube.CarViewWebView;
import com.garlalio.youtube.OfflineMediaService;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final KeyEvent.Callback target;
    /**
     * target must be a CarViewMediaPanel for kind 0 and a BrowserController otherwise, or the
     * casts fail.
     */
    public final int kind;

    public SeekBarListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0: {
                CarViewMediaPanel cv = (CarViewMediaPanel) target;
                if (fromUser && cv.service != null) {
                    String pos = CarViewMediaPanel.formatTime(progress);
                    String dur = CarViewMediaPanel.formatTime(cv.service.getDuration());
                    cv.timeLabel.setText(pos + " / " + dur);
                }
                return;
            }
            default: {
                BrowserController dp = (BrowserController) target;
                if (fromUser) {
                    dp.elapsedText.setText(BrowserController.formatTime((long) progress));
                    if (!dp.scrubbing) {
                        // Progress is taken as seconds: it is multiplied by 1000 and clamped to
                        // 0..durationMs. For example, progress 90 with a 60000 ms duration seeks
                        // to 60000.
                        long position = Math.min(dp.durationMs, Math.max(0L, (long) progress * 1000L));
                        CarViewWebView youtubeView = dp.youtubeView;
                        if (youtubeView != null) {
                            PlayerControls.seekVideo(youtubeView, position);
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                ((CarViewMediaPanel) target).seekLocked = true;
                return;
            }
            default: {
                BrowserController dp = (BrowserController) target;
                dp.scrubbing = true;
                dp.seekingByUser = true;
                dp.seekGeneration++;
                // Auto-hide is cancelled for the whole drag and rescheduled for 4000 ms after
                // release.
                dp.state.mainHandler.removeCallbacks(dp.autoHideTask);
                return;
            }
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0: {
                CarViewMediaPanel cv = (CarViewMediaPanel) target;
                OfflineMediaService svc = cv.service;
                if (svc != null) {
                    // The panel seeks with the raw progress value, while the browser branch scales
                    // it to milliseconds.
                    svc.seekTo(seekBar.getProgress());
                }
                cv.seekLocked = false;
                return;
            }
            default: {
                int progress = seekBar.getProgress();
                BrowserController dp = (BrowserController) target;
                // Both touch start and release increment seekGeneration. The release value goes to
                // the ScheduledAction posted 700 ms later, so a new touch changes the counter
                // before that action runs.
                int generation = ++dp.seekGeneration;
                dp.scrubbing = false;
                // positionMs is only capped at durationMs; the seek target below is also floored
                // at 0.
                dp.positionMs = Math.min(dp.durationMs, (long) progress * 1000L);
                long position = Math.min(dp.durationMs, Math.max(0L, (long) progress * 1000L));
                CarViewWebView youtubeView = dp.youtubeView;
                if (youtubeView != null) {
                    PlayerControls.seekVideo(youtubeView, position);
                }
                seekBar.postDelayed(new ScheduledAction(dp, generation, 0), 700L);
                dp.scheduleAutoHide(4000L);
                return;
            }
        }
    }
}
