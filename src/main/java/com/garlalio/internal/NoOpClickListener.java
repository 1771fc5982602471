package com.garlalio.internal;

import android.view.View;

/**
 * onClick changes no state.
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // only reads the field; the click has no other effect
        int state = ExecutorHolder.INITIAL_STATE;
    }
}
