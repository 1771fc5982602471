package com.garlalio.internal;

import android.speech.tts.TextToSpeech;

/**
 * Implementor cho {@link TextToSpeech.OnInitListener}; {@link #startTime}
 * là thời điểm bắt đầu init được truyền vào constructor.
 */
public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final GreetingCache owner;
    public final long startTime;

    public TtsInitListener(GreetingCache owner, long startTime) {
        this.owner = owner;
        this.startTime = startTime;
    }

    /**
     * The status from TextToSpeech is forwarded unchanged, together with startTime, to
     * TtsInitResultTask.
     */
    @Override
    public void onInit(int status) {
        // Chuyển kết quả init qua Handler của owner.
        owner.handler.post(new TtsInitResultTask(owner, startTime, status));
    }
}
