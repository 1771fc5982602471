/*
 * Tracks the media service's audio focus. On a gain it marks focus as held and resumes playback
 * only if a transient loss had interrupted it. On a transient loss it pauses the player directly
 * and remembers whether it was playing. Any other change goes through the service's normal pause.
 */
package com.garlalio.internal;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garlalio.youtube.OfflineMediaService;

import java.lang.ref.WeakReference;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final OfflineMediaService service;

    public AudioFocusHandler(OfflineMediaService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        WeakReference instanceRef = OfflineMediaService.instance;
        OfflineMediaService service = this.service;
        // 1 is AudioManager.AUDIOFOCUS_GAIN; -2 and -3 are the transient losses, with -3 allowing
        // ducking.
        if (focusChange == 1) {
            service.hasAudioFocus = true;
            if (service.userPaused) {
                service.userPaused = false;
                service.resumePlayback();
            }
        } else if (focusChange == -2 || focusChange == -3) {
            // Records whether playback was running, so the next gain resumes only audio that this
            // loss interrupted.
            service.userPaused = service.isPlaying();
            service.hasAudioFocus = false;
            if (service.playerPrepared) {
                MediaPlayer asyncMediaPlayer = service.player;
                if (asyncMediaPlayer != null) {
                    asyncMediaPlayer.pause();
                    service.savePlaybackState();
                    service.notifyStateChanged();
                }
            }
        } else {
            service.pausePlayback();
        }
    }
}
