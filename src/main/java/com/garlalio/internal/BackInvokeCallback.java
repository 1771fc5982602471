/*
 * Sends a system back gesture to the object stored as target. The kind value decides both the type
 * the target is cast to and what is done with it. The creator must pair kind and target correctly,
 * because a mismatch fails with ClassCastException only when back is invoked.
 */
package com.garlalio.internal;

import android.window.OnBackInvokedCallback;

import com.garlalio.youtube.LauncherDemoActivity;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.OfflineMediaActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackInvokeCallback(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onBackInvoked() {
        switch (this.kind) {
            case 0:
                // As LauncherDemoActivity.onBackPressed: back closes the player's overlay.
                ((LauncherDemoActivity) this.target).displayView.isMediaActive();
                return;
            case 1:
                MainActivity activity = (MainActivity) this.target;
                activity.handleBackPress();
                return;
            case 2:
                OfflineMediaActivity activity2 = (OfflineMediaActivity) this.target;
                CarViewMediaPanel panel = activity2.mediaView;
                // The media panel gets the first chance to consume back, and the activity finishes
                // only when there is no panel or the panel reports it did not handle it.
                if (panel == null || !panel.handleBack()) {
                    activity2.finish();
                    return;
                }
                return;
            // Any kind other than 0 to 2 treats target as a no-argument function.
            default:
                ((NoArgFunction) this.target).invoke();
                return;
        }
    }
}
