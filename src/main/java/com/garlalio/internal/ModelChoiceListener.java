package com.garlalio.internal;

import android.content.DialogInterface;
import android.widget.EditText;

/** Single-choice picker: writes the chosen id (ids aligned with the shown labels) into the field and closes. */
public final class ModelChoiceListener implements DialogInterface.OnClickListener {
    public final EditText field;
    public final String[] ids;
    public final int kind;

    public ModelChoiceListener(EditText field, String[] ids, int kind) {
        this.field = field;
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < ids.length) {
            field.setText(ids[which]);
        }
        dialog.dismiss();
    }
}
