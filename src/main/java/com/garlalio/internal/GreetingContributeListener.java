/*
 * Handles the send button of a greeting contribution dialog. It checks consent and a trimmed text
 * of 3 to 80 characters, then locks the dialog's inputs and shows a sending status. It makes sure
 * a persistent installation id exists in the app preferences. Then it hands the mp3 file, text,
 * language, callback, id and a DialogResultConsumer to a background task on GreetingMp3Store's
 * executor. The consumer wraps the dialog widgets so the outcome can be shown there.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;
import java.util.UUID;

/**
 * Sends a greeting contribution once the user has given consent and entered
 * a text of 3 to 80 characters.
 */
public final class GreetingContributeListener implements View.OnClickListener {
  public final CheckBox consentCheckBox;
  public final EditText messageInput;
  public final TextView statusText;
  public final AlertDialog dialog;
  public final Context context;
  public final File file;
  public final Occasion callback;

  public GreetingContributeListener(CheckBox checkBox, EditText editText, TextView textView, AlertDialog alertDialog, Context context, java.io.File mp3, Occasion callback) {
    this.consentCheckBox = checkBox;
    this.messageInput = editText;
    this.statusText = textView;
    this.dialog = alertDialog;
    this.context = context;
    this.file = mp3;
    this.callback = callback;
  }

  @Override
  public final void onClick(View v) {
    // Length is measured after trimming, e.g. "  ab  " counts as 2 and is rejected, with the
    // consent message shown for either kind of failure.
    if (!consentCheckBox.isChecked() || messageInput.getText().toString().trim().length() < 3 || messageInput.getText().toString().trim().length() > 80) {
      statusText.setText(R.string.greeting_mp3_consent);
      return;
    }
    // Disabling the button and inputs stops a second send while the background task runs.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    messageInput.setEnabled(false);
    consentCheckBox.setEnabled(false);
    statusText.setText(R.string.car_greeting_contribute_sending);
    // The untrimmed text is what gets sent; only the checks use the trimmed form.
    String text = messageInput.getText().toString();
    DialogResultConsumer reporter = new DialogResultConsumer(dialog, statusText, messageInput, consentCheckBox);
    // Failing input here is reported through the reporter as a failed send, posted to the main thread.
    if (text == null || text.trim().length() < 3 || text.trim().length() > 80) {
      MainHandlerHolder.handler.post(new TaskDispatcher(4, reporter, null));
      return;
    }
    SharedPreferences prefs = CarViewPrefs.getCarviewPreferences(context.getApplicationContext());
    // An empty value means no id has been stored yet.
    String installationId = prefs.getString("greeting_contribution_installation", "");
    if (installationId.isEmpty()) {
      // A random id is generated once and saved with apply, so later sends reuse the same value.
      installationId = UUID.randomUUID().toString();
      prefs.edit().putString("greeting_contribution_installation", installationId).apply();
    }
    String language = CarViewPrefs.getAppLanguage(context);
    GreetingMp3Store.executor.execute(new BackgroundTask(file, text, language, callback, installationId, reporter));
  }
}
