/*
 * Reformats the text of the first field when a dialog button is pressed, passing the context and
 * all three fields' text to AddressFormatter.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public final class ConfirmEntryListener implements DialogInterface.OnClickListener {
    public final EditText firstField;
    public final Context context;
    public final EditText secondField;
    public final EditText thirdField;

    public ConfirmEntryListener(EditText firstField, Context context, EditText secondField, EditText thirdField) {
        this.firstField = firstField;
        this.context = context;
        this.secondField = secondField;
        this.thirdField = thirdField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        EditText first = this.firstField;
        // The first field's old text is one of the inputs to its own new value. Every button wired
        // to this listener does the same thing, because which is ignored.
        first.setText(AddressFormatter.format(this.context, first.getText().toString(), this.secondField.getText().toString(), this.thirdField.getText().toString()));
    }
}
