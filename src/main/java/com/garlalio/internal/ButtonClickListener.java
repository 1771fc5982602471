/*
 * Routes a click on a CarBrowserActivity button to one of two static handlers chosen by kind. Kind
 * 0 opens the video-fit menu, and any other kind goes to the quality-button handler. Both handlers
 * receive the owner, the button and the clicked view.
 */
package com.garlalio.internal;

import android.view.View;
import android.widget.Button;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final CarBrowserActivity owner;
    public final Button button;

    public ButtonClickListener(CarBrowserActivity owner, Button button, int n){
        this.kind = n;
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View view){
        switch (this.kind) {
            case 0: {
                CarBrowserActivity.forwardShowVideoFitMenu(this.owner, this.button, view);
            } break;
            default: {
                CarBrowserActivity.accessOnQualityButtonClick(this.owner, this.button, view);
            }
        }
    }
}
