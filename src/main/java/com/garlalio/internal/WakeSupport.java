package com.garlalio.internal;

import android.content.Context;

import java.io.File;

/**
 * What wake listening and offline recognition need: the microphone permission and the on-device
 * Vietnamese model.
 */
public final class WakeSupport {
    private WakeSupport() {
    }

    public static boolean isModelInstalled(Context context) {
        String[] entries = new File(context.getNoBackupFilesDir(), "cavi-wake/vosk-model-small-vn-0.4").list();
        return entries != null && entries.length > 0;
    }

    public static boolean isPermitted(Context context) {
        return context.checkSelfPermission("android.permission.RECORD_AUDIO") == 0;
    }
}
