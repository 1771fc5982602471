/*
 * Handles the save button of the greeting editor. busy and completed are single-element arrays
 * shared with GreetingSaveCallback, so a flag set on one side is seen on the other. The text is
 * sanitized and must be non-empty. An arrival greeting with its switch off is saved at once.
 * Otherwise the controls are locked and the text is synthesized first, and the callback gets the
 * save task plus every widget it needs to restore the dialog.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

public final class GreetingSaveClickListener implements View.OnClickListener {
  /**
   * Shared by reference with the synthesis callback; true while a synthesis is in progress.
   */
  public final boolean[] busy;
  public final GreetingAudioPlayer validator;
  public final EditText messageInput;
  public final Context context;
  public final Occasion callback;
  public final Switch arrivalSwitch;
  public final AlertDialog dialog;
  public final TextView statusText;
  public final Button playButton;
  public final Button stopButton;
  public final Button recordButton;
  public final Button sampleButton;
  public final Button discardButton;
  public final GreetingTts tts;
  public final boolean[] completed;

  public GreetingSaveClickListener(boolean[] busy, GreetingAudioPlayer audio, EditText messageInput, Context context, Occasion callback, Switch arrivalSwitch, AlertDialog dialog, TextView statusText, Button playButton, Button stopButton, Button recordButton, Button sampleButton, Button discardButton, GreetingTts tts, boolean[] completed) {
    this.busy = busy;
    this.validator = audio;
    this.messageInput = messageInput;
    this.context = context;
    this.callback = callback;
    this.arrivalSwitch = arrivalSwitch;
    this.dialog = dialog;
    this.statusText = statusText;
    this.playButton = playButton;
    this.stopButton = stopButton;
    this.recordButton = recordButton;
    this.sampleButton = sampleButton;
    this.discardButton = discardButton;
    this.tts = tts;
    this.completed = completed;
  }

  @Override
  public final void onClick(View view) {
    // Clicks during a running synthesis are ignored.
    if (busy[0]) return;
    // Any preview playback is stopped before saving.
    validator.stopPlayback();
    String sanitizedText = GreetingController.sanitize(messageInput.getText().toString());
    if (sanitizedText.isEmpty()) {
      messageInput.setError(context.getString(R.string.car_greeting_text_required));
      return;
    }
    // The save is built before the branch so both the direct path and the synthesis path run the
    // same task.
    final DispatchTask saveTask = new DispatchTask(context, callback, sanitizedText, arrivalSwitch, dialog, 0);
    // With the arrival switch off, no audio is needed, so the save runs immediately without a
    // synthesis.
    if (callback == Occasion.ARRIVAL && !arrivalSwitch.isChecked()) {
      saveTask.run();
      return;
    }
    busy[0] = true;
    statusText.setText(R.string.car_greeting_preparing);
    Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // The dialog's positive button is disabled too, so the save cannot be triggered twice.
    View[] views = {messageInput, playButton, stopButton, recordButton, sampleButton, discardButton, arrivalSwitch, positive};
    for (View v : views) v.setEnabled(false);
    String locale = CarViewPrefs.getLocaleTag(context);
    // This local callback shadows the Occasion field, so tts.synthesize receives the save
    // callback, not the occasion.
    GreetingSaveCallback callback = new GreetingSaveCallback(completed, saveTask, busy, statusText, messageInput, playButton, stopButton, recordButton, sampleButton, discardButton, arrivalSwitch, dialog);
    tts.synthesize(sanitizedText, locale, callback);
  }
}
