package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.nghien.carviewapp.duodirect.auto.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * Panel for choosing, previewing and using a greeting clip. While busy, every action button is
 * disabled until setBusy(false), which refresh calls.
 */
public final class GreetingMp3Panel {
   public AlertDialog dialog;
   public AlertDialog secondaryDialog;
   public TextView selectedTitleView;
   public TextView selectedInfoView;
   public TextView statusView;
   public Switch enabledSwitch;
   public Button selectedActionButton;
   public Button extraActionButton;
   public Button primaryActionButton;
   public Button secondaryActionButton;
   public boolean finished;
   public boolean busy;
   public boolean autoplay;
   public long requestGeneration;
   public TextView dialogStatusView;
   public String loadingClipId = "";
   public final HashMap previewButtons = new HashMap();
   public final ArrayList trackButtons = new ArrayList();
   public final Context context;
   public final Occasion catalog;
   public final GreetingAudioPlayer audioPlayer;
   public GreetingEntry selectedClip;
   public final SharedPreferences prefs;
   public final PrefsChangeRouter prefsListener;

   public GreetingMp3Panel(Context context, Occasion catalog) {
      this.context = context;
      this.catalog = catalog;
      this.audioPlayer = new GreetingAudioPlayer(context);
      // This may be null when no clip is chosen yet. refresh and setBusy both handle that case.
      this.selectedClip = GreetingMp3Store.selectedEntry(context, catalog);
      this.prefs = CarViewPrefs.getCarviewPreferences(context);
      this.prefsListener = new PrefsChangeRouter(this, 0);
   }

   public final Button addButton(LinearLayout parent, int textRes, int id) {
      Button button = new Button(this.context);
      // An id of -1 leaves the button without an explicit id.
      if(id != -1) {
         button.setId(id);
      }

      button.setText(textRes);
      Preconditions.styleButton(button);
      parent.addView(button);
      return button;
   }

   public final void addTrackRow(LinearLayout parent, GreetingEntry clip) {
      Context context = this.context;
      LinearLayout row = Preconditions.createCard(context);
      parent.addView(row);
      this.addTextView(row, 0, 17, -919041).setText(clip.title);
      this.addTextView(row, 0, 12, -4731174).setText(this.describeTrack(clip));
      LinearLayout buttonRow = new LinearLayout(context);
      row.addView(buttonRow);
      Button previewButton = this.addButton(buttonRow, R.string.car_greeting_preview, -1);
      Button useButton = this.addButton(buttonRow, R.string.greeting_mp3_use, -1);
      Button[] buttons = new Button[]{previewButton, useButton};

      for(int index = 0; index < 2; ++index) {
         Button button = buttons[index];
         // Width 0 with weight 1 splits the row equally between the two buttons.
         LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, this.dpToPx(48), 1.0F);
         params.topMargin = this.dpToPx(8);
         params.setMarginEnd(this.dpToPx(4));
         button.setLayoutParams(params);
         button.setTextSize(13.0F);
      }

      // Keyed by clip id, so a repeated id replaces the earlier entry here. trackButtons still
      // keeps both buttons, so setBusy reaches them.
      this.previewButtons.put(clip.id, previewButton);
      ArrayList trackButtons = this.trackButtons;
      trackButtons.add(previewButton);
      trackButtons.add(useButton);
      previewButton.setOnClickListener(new TrackClickListener(this, clip, 0));
      useButton.setOnClickListener(new TrackClickListener(this, clip, 1));
      // The source row is added only for clips that have a source address.
      if(!clip.source.isEmpty()) {
         TextView sourceView = this.addTextView(row, R.string.greeting_mp3_source, 12, -7999525);
         sourceView.setMinHeight(this.dpToPx(40));
         sourceView.setOnClickListener(new TrackClickListener(this, clip, 2));
      }

   }

   public final TextView addTextView(LinearLayout parent, int textRes, int textSize, int color) {
      TextView view = new TextView(this.context);
      // textRes 0 means no resource text. The caller sets the text afterwards.
      if(textRes != 0) {
         view.setText(textRes);
      }

      view.setTextSize((float)textSize);
      view.setTextColor(color);
      view.setPadding(0, this.dpToPx(8), 0, this.dpToPx(5));
      parent.addView(view);
      return view;
   }

   public final int dpToPx(int dp) {
      return Math.round((float)dp * this.context.getResources().getDisplayMetrics().density);
   }

   public final void setBusy(boolean busy) {
      this.busy = busy;
      // All five buttons must already exist, or a null one throws here. -1 is the dialog's
      // positive button.
      Button[] buttons = new Button[]{this.selectedActionButton, this.primaryActionButton, this.secondaryActionButton, this.extraActionButton, this.dialog.getButton(-1)};

      for(int index = 0; index < 5; ++index) {
         buttons[index].setEnabled(!busy);
      }

      // These buttons also need a selected clip.
      Button[] selectionButtons = new Button[]{this.selectedActionButton, this.dialog.getButton(-1)};

      // This loop must run after the first one, since it overrides the plain enabling for these
      // two buttons.
      for(int index = 0; index < 2; ++index) {
         Button button = selectionButtons[index];
         boolean enabled;
         if(!busy && this.selectedClip != null) {
            enabled = true;
         } else {
            enabled = false;
         }

         button.setEnabled(enabled);
      }

      Iterator iterator = this.trackButtons.iterator();

      while(iterator.hasNext()) {
         ((Button)iterator.next()).setEnabled(!busy);
      }

   }

   public final String describeTrack(GreetingEntry clip) {
      long duration = clip.duration;
      String source = clip.source;
      String prefix;
      if(duration > 0L) {
         // duration is in milliseconds, so 83500 gives "1:23 · ". Minutes do not roll into hours:
         // 3725000 gives "62:05".
         prefix = String.format(Locale.ROOT, "%d:%02d", Long.valueOf(duration / 60000L), Long.valueOf(clip.duration / 1000L % 60L)).concat(" · ");
      } else {
         prefix = "";
      }

      StringBuilder builder = MathUtil.newBuilder(prefix).append(clip.extension.toUpperCase(Locale.ROOT)).append(" · ");
      String origin;
      // With no source, the ready text takes the place of the host name.
      if(source.isEmpty()) {
         origin = this.context.getString(R.string.greeting_mp3_ready);
      } else {
         origin = Uri.parse(source).getHost();
      }

      return builder.append(origin).toString();
   }

   public final void playTrack(GreetingEntry clip, Consumer callback) {
      // Calls are ignored while a load is running, so this panel starts only one download at a
      // time.
      if(!this.busy) {
         // The counter is raised before it is captured. The callback carries this value, so a
         // result can be matched against later requests.
         this.requestGeneration += 1L;
         long generation = this.requestGeneration;
         // Any playing preview stops before the new load begins.
         this.audioPlayer.stopPlayback();
         this.loadingClipId = clip.id;
         this.setBusy(true);
         // statusView must be set; dialogStatusView is optional.
         this.statusView.setText(R.string.greeting_mp3_loading);
         TextView dialogStatusView = this.dialogStatusView;
         if(dialogStatusView != null) {
            dialogStatusView.setText(R.string.greeting_mp3_loading);
         }

         GreetingDownloadCallback downloadCallback = new GreetingDownloadCallback(this, generation, callback);
         ExecutorService executor = GreetingMp3Store.executor;
         // The background task gets the application context rather than the dialog's context.
         Context appContext = this.context.getApplicationContext();
         DialogTask task = new DialogTask(appContext, clip, downloadCallback, 2);
         GreetingMp3Store.executor.execute(task);
      }

   }

   public final void refresh() {
      TextView view = this.selectedTitleView;
      GreetingEntry clip = this.selectedClip;
      Context context = this.context;
      String text;
      if(clip == null) {
         text = context.getString(R.string.greeting_mp3_choose_first);
      } else {
         text = clip.title;
      }

      view.setText(text);
      view = this.selectedInfoView;
      clip = this.selectedClip;
      if(clip == null) {
         text = context.getString(R.string.greeting_mp3_help);
      } else {
         text = this.describeTrack(clip);
      }

      view.setText(text);
      // This re-enables the buttons. With no selected clip, the two selection-dependent buttons
      // stay disabled.
      this.setBusy(false);
   }
}
