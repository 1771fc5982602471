/*
 * When the dialog is dismissed, sets the flag in a one-element array shared with whoever created
 * the listener. It then releases the audio player and closes the text-to-speech resource, in that
 * order.
 */
package com.garlalio.internal;

import android.content.DialogInterface;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final boolean[] dismissed;
    public final GreetingAudioPlayer callback;
    public final GreetingTts resource;

    public DismissCallback(boolean[] zArr, GreetingAudioPlayer dashboardDismissCallback, GreetingTts resource) {
        this.dismissed = zArr;
        this.callback = dashboardDismissCallback;
        this.resource = resource;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        this.dismissed[0] = true;
        this.callback.release();
        this.resource.close();
    }
}
