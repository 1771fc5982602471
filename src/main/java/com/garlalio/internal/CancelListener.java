/*
 * Restarts voice listening when a dialog is cancelled, using the voice session of the MainActivity
 * held in host.delegate; every kind takes the same path.
 */
package com.garlalio.internal;

import android.content.DialogInterface;

import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.VoiceController;

public final class CancelListener implements DialogInterface.OnCancelListener {
   public final int kind;
   public final FutureHolder host;

   public CancelListener(FutureHolder host, int kind) {
      this.kind = kind;
      this.host = host;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      switch (this.kind) {
      case 0: {
         VoiceController session = ((MainActivity) this.host.delegate).voiceSession;
         // The session may be null, in which case cancelling does nothing.
         if (session != null) {
            session.restartListening();
         }
         return;
      }
      default: {
         VoiceController session = ((MainActivity) this.host.delegate).voiceSession;
         if (session != null) {
            session.restartListening();
         }
         return;
      }
      }
   }
}
