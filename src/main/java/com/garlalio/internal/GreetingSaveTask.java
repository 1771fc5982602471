/*
 * Runnable that shows a long toast saying whether the greeting music was saved, then finishes the
 * picker activity if it is not already destroyed.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.garlalio.youtube.CarGreetingMusicPickerActivity;
import com.nghien.carviewapp.duodirect.auto.R;

public final class GreetingSaveTask implements Runnable {
    public final CarGreetingMusicPickerActivity activity;
    public final Context context;
    public final boolean saved;

    public GreetingSaveTask(CarGreetingMusicPickerActivity activity, Context context, boolean saved) {
        this.activity = activity;
        this.context = context;
        this.saved = saved;
    }

    @Override
    public final void run() {
        int ignored = CarGreetingMusicPickerActivity.defaultCode;
        Toast.makeText(this.context, this.saved ? R.string.car_greeting_music_saved : R.string.car_greeting_music_failed, Toast.LENGTH_LONG).show();
        // Finishing is skipped when the system has already destroyed the activity.
        if (!this.activity.isDestroyed()) {
            this.activity.finish();
        }
    }
}
