package com.garlalio.internal;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.util.SparseLongArray;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Turns key presses and releases into {@link KeyEvent}s for a {@link KeyEventConsumer}.
 */
public final class MediaKeyDispatcher {
    /**
     * A single-thread executor shared by all instances.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(3));
    public final KeyEventConsumer dispatcher;
    /**
     * Holds the press time per key code while the key is held. The entry is removed on release.
     */
    public final SparseLongArray downTimes;
    /**
     * Holds the last click time for next/previous keys and rate-limits synthesized clicks.
     */
    public final SparseLongArray lastClickTimes;

    /**
     * Creates a dispatcher backed by the platform audio manager.
     *
     * @param context context used to resolve application services
     */
    public MediaKeyDispatcher(Context context) {
        Context applicationContext = context.getApplicationContext();
        AudioManager audioManager = applicationContext.getSystemService(AudioManager.class);
        HashMap map = new HashMap<>();
        KeyEventConsumer keyEventConsumer = new KeyEventConsumer(map, applicationContext, audioManager, 1);
        this.downTimes = new SparseLongArray();
        this.lastClickTimes = new SparseLongArray();
        this.dispatcher = keyEventConsumer;
    }

    /**
     * Handles one key event and indicates whether it was accepted.
     *
     * @param keyCode Android key code
     * @param down whether the event is a press
     * @return false when the key code is not handled, true otherwise
     */
    public boolean dispatchKey(int keyCode, boolean down) {
        long index;
        if (!KeyUtils.isTypeCodeAllowed(keyCode)) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        SparseLongArray downTime = this.downTimes;
        int i = downTime.indexOfKey(keyCode);
        // A second press of a key already held is ignored but still reported as handled.
        if (!down || i < 0) {
            KeyEventConsumer keyEventConsumer = this.dispatcher;
            SparseLongArray lastClickTime = this.lastClickTimes;
            if (down || i >= 0) {
                if (down) {
                    index = now;
                } else {
                    // A release reuses the recorded press time, so down and up events share one
                    // downTime.
                    index = downTime.valueAt(i);
                }
                if (down) {
                    downTime.put(keyCode, index);
                } else {
                    downTime.delete(keyCode);
                    // 87 and 88 are KEYCODE_MEDIA_NEXT and KEYCODE_MEDIA_PREVIOUS.
                    if (keyCode == 87 || keyCode == 88) {
                        lastClickTime.put(keyCode, now);
                    }
                }
                long j = index;
                // Action 0 is ACTION_DOWN and 1 is ACTION_UP.
                keyEventConsumer.accept(new KeyEvent(j, now, !down ? 1 : 0, keyCode, 0));
            } else {
                // A release without a recorded press: next/previous keys get a synthesized click,
                // at most one per 150 ms.
                if (keyCode != 87 && keyCode != 88) {
                    return true;
                }
                // The -150 default lets the first click through. For example, a click at 1000
                // drops a lone release at 1100, since 100 < 150.
                if (now - lastClickTime.get(keyCode, -150) >= 150) {
                    lastClickTime.put(keyCode, now);
                    keyEventConsumer.accept(new KeyEvent(now, now, 0, keyCode, 0));
                    keyEventConsumer.accept(new KeyEvent(now, now, 1, keyCode, 0));
                }
            }
        }
        return true;
    }
}
