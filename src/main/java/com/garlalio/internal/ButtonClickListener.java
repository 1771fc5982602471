package com.garlalio.internal;

import android.view.View;
import android.widget.Button;

/**
 * Binds one click handler to a specific owner and button.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final PlayerActivity owner;
    public final Button button;

    public ButtonClickListener(PlayerActivity owner, Button button, int n){
        this.kind = n;
        this.owner = owner;
        this.button = button;
    }

    @Override
    public final void onClick(View view){
        // Kind 0 goes to the primary handler, and every other value goes to the secondary one.
        switch (this.kind) {
            case 0: {
                PlayerActivity.handlePrimaryButtonClick(this.owner, this.button, view);
            } break;
            default: {
                PlayerActivity.handleSecondaryButtonClick(this.owner, this.button, view);
            }
        }
    }
}
