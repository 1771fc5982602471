package com.garlalio.internal;

/** Hands a TextToSpeech init status to the cache on its handler thread. */
public final class TtsInitResultTask implements Runnable {
    public final GreetingCache owner;
    public final long startTime;
    public final int status;

    public TtsInitResultTask(GreetingCache owner, long startTime, int status) {
        this.owner = owner;
        this.startTime = startTime;
        this.status = status;
    }

    @Override
    public final void run() {
        owner.onInit(startTime, status);
    }
}
