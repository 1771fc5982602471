/*
 * Wraps three native functions for Java callers. Both authorize wrappers use the application
 * context, make sure QrNativeLoader is initialized first, and turn any linkage or runtime failure
 * into false. layout passes straight through without this protection.
 */
package com.garlalio.youtube;

import android.content.Context;

import com.garlalio.internal.QrNativeLoader;

final class QrNativeBridge {
    private static native boolean authorize0(Context context);

    private static native boolean authorizeAssistant0(Context context);

    private static native int[] layout0(int counter, int x, int y, float fraction, boolean animate);

    public static boolean authorize(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            // Reading the field initializes the loader class first.
            int libraryFlag = QrNativeLoader.LIBRARY_FLAG;
            return authorize0(applicationContext);
        } catch (LinkageError | RuntimeException error) {
            return false;
        }
    }

    public static boolean checkAssistantAuthorized(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            // Reading the field initializes the loader class first.
            int libraryFlag = QrNativeLoader.LIBRARY_FLAG;
            return authorizeAssistant0(applicationContext);
        } catch (LinkageError | RuntimeException error) {
            return false;
        }
    }

    public static int[] layout(int counter, int x, int y, float fraction, boolean animate) {
        // Unlike the authorize wrappers, this one catches nothing, so a missing library or native
        // method throws to the caller.
        return layout0(counter, x, y, fraction, animate);
    }

    public static boolean authorizeAssistant(Context context) {
        // Same result as checkAssistantAuthorized, under a second name.
        return checkAssistantAuthorized(context);
    }
}
