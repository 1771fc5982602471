package com.garlalio.internal;

import android.content.Context;

import com.garlalio.youtube.DirectProjectionService;

/** What the direct (Duo) projection offers right now, and text clipping for the links it is given. */
public final class VariantFactory {
    private VariantFactory() {
    }

    /** The direct projection service is running. */
    public static boolean isDuoDirectAvailable(Context context) {
        return DirectProjectionService.instance != null;
    }

    /** The running service has a projection session on the head unit. */
    public static boolean isDuoDirectEnabled(Context context) {
        DirectProjectionService service = DirectProjectionService.instance;
        return service != null && service.engine != null;
    }

    /** The trimmed text cut to at most max chars; "" for null. */
    public static String clip(String text, int max) {
        if (text == null) {
            return "";
        }
        String trimmed = text.trim();
        return trimmed.length() > max ? trimmed.substring(0, max) : trimmed;
    }
}
