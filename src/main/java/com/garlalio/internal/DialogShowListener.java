package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlalio.youtube.MainActivity;

/**
 * The safety notice: once shown, its accept button records the acceptance ("terms_accepted")
 * and runs the startup that waited for it. The dialog stays open until then.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final Runnable startup;
    public final TextView message;

    public DialogShowListener(AlertDialog dialog, MainActivity activity, Runnable startup, TextView message) {
        this.dialog = dialog;
        this.activity = activity;
        this.startup = startup;
        this.message = message;
    }

    /** Kind 0, the launcher's app search dialog: once shown, its field takes the focus and the keyboard. */
    public DialogShowListener(View layout, TextView input, int kind) {
        this(null, null, null, input);
    }

    @Override
    public void onShow(DialogInterface shown) {
        // The notice is read before it is accepted: its text takes the focus first.
        message.setFocusable(true);
        message.requestFocus();
        if (dialog == null) {
            message.getContext().getSystemService(InputMethodManager.class).showSoftInput(message, 0);
            return;
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            CarViewPrefs.getCarviewPreferences(activity).edit().putBoolean("terms_accepted", true).apply();
            dialog.dismiss();
            startup.run();
        });
    }
}
