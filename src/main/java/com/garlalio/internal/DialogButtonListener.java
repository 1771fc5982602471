package com.garlalio.internal;

import android.content.DialogInterface;

/** The search dialog's OK: the query already applies as it is typed, so OK only closes. */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
