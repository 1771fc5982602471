/*
 * Host contract: keep callbacks by request code, find them by class and code, expose the Activity,
 * and start activities for results.
 */
package com.garlalio.internal;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    void registerCallback(String requestCode, HostCallback callback);
    HostCallback findCallback(Class callbackClass, String requestCode);
    Activity getActivity();
    void startActivityForResult(Intent intent, int requestCode);
}
