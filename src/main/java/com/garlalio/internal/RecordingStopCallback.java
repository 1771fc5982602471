package com.garlalio.internal;

import androidx.car.app.media.CarAudioCallback;
import androidx.car.app.media.CarAudioRecord;

public final class RecordingStopCallback implements CarAudioCallback {
    @Override
    public final void onStopRecording() {
        // Runs on every stop-recording callback; like the library's own default it does nothing.
    }
}
