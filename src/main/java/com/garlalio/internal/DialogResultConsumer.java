/*
 * Receives the outcome of a background request and updates the dialog that started it, but only
 * while that dialog is still showing. The constructor chosen sets kind: the EditText and CheckBox
 * form gives kind 0, for a contribution sent or failed, and the greeting panel form gives kind 1,
 * for a list of downloadable clips.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.List;
import java.util.function.Consumer;

public final class DialogResultConsumer implements Consumer, ValueConsumer {
    public final int kind;
    public final AlertDialog dialog;
    public final TextView label;
    public final Object target;
    public final View view;

    public DialogResultConsumer(GreetingMp3Panel target, AlertDialog dialog, TextView label, LinearLayout view) {
        this.kind = 1;
        this.target = target;
        this.dialog = dialog;
        this.label = label;
        this.view = view;
    }

    public DialogResultConsumer(AlertDialog dialog, TextView label, EditText target, CheckBox view) {
        this.kind = 0;
        this.dialog = dialog;
        this.label = label;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        View view = this.view;
        TextView success = this.label;
        AlertDialog failure = this.dialog;
        Object target = this.target;
        switch (kind) {
            case 0:
                EditText input = (EditText) target;
                CheckBox checkbox = (CheckBox) view;
                String result = (String) obj;
                // A non-null string means success: the label shows the sent message and the
                // positive button (-1) is hidden; null shows the failure message and re-enables
                // the input, checkbox and button so the user can try again.
                if (failure.isShowing()) {
                    if (result != null) {
                        success.setText(R.string.car_greeting_contribute_sent);
                        failure.getButton(-1).setVisibility(View.GONE);
                    } else {
                        success.setText(R.string.car_greeting_contribute_failed);
                        input.setEnabled(true);
                        checkbox.setEnabled(true);
                        failure.getButton(-1).setEnabled(true);
                    }
                }
                return;
            default:
                GreetingMp3Panel panel = (GreetingMp3Panel) target;
                LinearLayout layout = (LinearLayout) view;
                List list = (List) obj;
                // Skipped while the panel is in autoplay. A null list shows the download failure
                // text; otherwise each clip gets a row unless its sha256 matches the built-in
                // entry, which is looked up again for every clip.
                if (!panel.autoplay && failure.isShowing()) {
                    success.setText(list == null ? R.string.car_greeting_download_failed : R.string.greeting_mp3_web_sources);
                    if (list != null) {
                        for (GreetingEntry clip : (List<GreetingEntry>) list) {
                            GreetingEntry builtin = GreetingMp3Store.builtinEntry(panel.context, panel.catalog);
                            if (builtin != null && builtin.sha256.equals(clip.sha256)) {
                                continue;
                            }
                            panel.addTrackRow(layout, clip);
                        }
                    }
                }
                return;
        }
    }
}
