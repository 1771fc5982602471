package com.garlalio.internal;

import android.media.MediaPlayer;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {
   public final GreetingAudioPlayer audioPlayer;
   public final long generation;

   public PlaybackPreparedListener(GreetingAudioPlayer audioPlayer, long generation) {
      this.audioPlayer = audioPlayer;
      this.generation = generation;
   }

   @Override
   public final void onPrepared(MediaPlayer player) {
      long generation = this.generation;
      GreetingAudioPlayer audioPlayer = this.audioPlayer;
      // Only start if this callback still belongs to the current playback request.
      if(generation == audioPlayer.generation && audioPlayer.secondaryPlayer == player && !audioPlayer.released) {
         try {
            player.start();
         } catch (RuntimeException e) {
            audioPlayer.releaseSecondary();
         }
      }

   }
}
