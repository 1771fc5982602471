/*
 * Opens one of two dialogs that both write back into the EditText given to the constructor. Kind 0
 * builds a two-field form, with a name capped at 60 characters and a plate capped at 16, and hands
 * both fields and the target to ConfirmEntryListener on the positive button. Any other kind shows
 * a single-choice list whose preselected row comes from the target's current text. Cancel buttons
 * carry no listener, so cancelling leaves the target unchanged.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.nghien.carviewapp.duodirect.auto.R;

public final class DialogClickListener implements View.OnClickListener
{
    public final int kind;
    public final android.content.Context context;
    public final EditText editText;

    public DialogClickListener(android.content.Context context, EditText editText, int kind)
    { this.kind = kind; this.context = context; this.editText = editText; }

    @Override
    public final void onClick(View view)
    {
        switch (kind) {
            case 0: {
                android.content.Context ctx = this.context;
                EditText et = this.editText;
                ViewGroup layout = Preconditions.createCard(ctx);
                EditText nameEdit = new EditText(ctx);
                EditText regEdit = new EditText(ctx);

                nameEdit.setHint(R.string.car_greeting_driver);
                regEdit.setHint(R.string.car_greeting_plate);
                nameEdit.setTextColor(-1181953);
                regEdit.setTextColor(-1181953);
                nameEdit.setHintTextColor(-4731174);
                regEdit.setHintTextColor(-4731174);

                // Single-line mode keeps Enter from adding newlines. The length filters below
                // reject typing or pasting beyond the cap rather than trimming later.
                nameEdit.setSingleLine(true);
                regEdit.setSingleLine(true);
                int maxNameLen = 60;
                InputFilter.LengthFilter nameFilter = new InputFilter.LengthFilter(maxNameLen);
                nameEdit.setFilters(new InputFilter[] { nameFilter });
                int maxRegLen = 16;
                InputFilter.LengthFilter regFilter = new InputFilter.LengthFilter(maxRegLen);
                regEdit.setFilters(new InputFilter[] { regFilter });

                layout.addView(nameEdit);
                layout.addView(regEdit);

                AlertDialog.Builder builder = Preconditions.createDialogBuilder(ctx);
                builder = builder.setTitle(R.string.greeting_text_personalize);
                builder = builder.setView(layout);
                builder = builder.setNegativeButton(android.R.string.cancel, null);
                int insertText = R.string.greeting_text_insert;
                // The listener gets both field views rather than their text, so it reads whatever
                // is typed when the button is pressed.
                ConfirmEntryListener confirmListener = new ConfirmEntryListener(et, ctx, nameEdit, regEdit);
                builder = builder.setPositiveButton(insertText, confirmListener);

                AlertDialog dialog = builder.create();
                dialog.show();
                // Styling runs after show() because AlertDialog builds its content and button
                // views only when it is shown.
                Preconditions.styleDialog(dialog);

                return;
            }
            default: {
                // Model picker: [quality → gpt-6.1-sol, economy → gpt-4.1-mini]
                String[] modelIds = {"gpt-6.1-sol", "gpt-4.1-mini"};
                String[] modelLabels = {context.getString(R.string.cavi_model_quality), context.getString(R.string.cavi_model_economy)};

                // -1 tells setSingleChoiceItems to preselect no row, which happens when the
                // trimmed text matches neither id. A value equal to the second id once surrounding
                // spaces are trimmed preselects row 1.
                int checkedIdx = -1;
                if (modelIds[0].equals(this.editText.getText().toString().trim())) {
                    checkedIdx = 0;
                } else if (modelIds[1].equals(this.editText.getText().toString().trim())) {
                    checkedIdx = 1;
                }

                android.content.Context ctx = this.context;
                EditText et = this.editText;
                // The listener receives the id array, not the labels; the two arrays share their
                // order, so a tapped row position indexes the matching id.
                DialogInterface.OnClickListener modelClickListener = new ModelChoiceListener(et, modelIds, 1);

                AlertDialog.Builder modelBuilder = Preconditions.createDialogBuilder(ctx);
                modelBuilder = modelBuilder.setTitle(R.string.cavi_model_choose);
                modelBuilder = modelBuilder.setSingleChoiceItems(modelLabels, checkedIdx, modelClickListener);
                modelBuilder = modelBuilder.setNegativeButton(android.R.string.cancel, null);

                AlertDialog modelDialog = modelBuilder.create();
                modelDialog.show();
                Preconditions.styleDialog(modelDialog);
                return;
            }
        }
    }
}
