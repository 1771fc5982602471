/*
 * Runs the two steps of a greeting playback on a GreetingAudioPlayer. Mode 0 checks that its token
 * still matches the player's generation and takes transient audio focus. It then arms a delayed
 * stop and either plays the greeting at once or starts looping background music and plays a chime,
 * chaining a mode 1 task after it. Mode 1 only plays the greeting file with the player's greeting
 * resource and passes the fade task on.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.nghien.carviewapp.duodirect.auto.R;

import java.io.File;

public final class GreetingPlaybackTask implements Runnable {
    public final int mode;
    public final GreetingAudioPlayer audioPlayer;
    public final long token;
    public final File file;
    public final Runnable next;

    public GreetingPlaybackTask(GreetingAudioPlayer greetingAudioPlayer, long token, String text1, String text2, File file, Runnable runnable) {
        this.mode = 0;
        this.audioPlayer = greetingAudioPlayer;
        this.token = token;
        this.file = file;
        this.next = runnable;
    }

    /**
     * Builds the follow-up step queued after the chime; the fade task is kept in next and cast
     * back in run().
     */
    public GreetingPlaybackTask(GreetingAudioPlayer greetingAudioPlayer, File file, long token, VolumeFadeTask fadeTask) {
        this.mode = 1;
        this.audioPlayer = greetingAudioPlayer;
        this.file = file;
        this.token = token;
        this.next = fadeTask;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                GreetingAudioPlayer greetingAudioPlayer = this.audioPlayer;
                long j = this.token;
                // A token that no longer equals the generation, or a released player, means this
                // request was superseded, so nothing happens.
                if (j == greetingAudioPlayer.generation && !greetingAudioPlayer.released) {
                    // Focus gain 3 is AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK; usage 1 is USAGE_MEDIA
                    // and content type 1 is CONTENT_TYPE_SPEECH.
                    AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(3).setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(1).build());
                    GreetingFocusListener focusListener = new GreetingFocusListener(greetingAudioPlayer, j);
                    Handler handler = greetingAudioPlayer.mainHandler;
                    AudioFocusRequest build = builder.setOnAudioFocusChangeListener(focusListener, handler).build();
                    greetingAudioPlayer.focusRequest = build;
                    // i stays 0 when there is no AudioManager or the request throws, which is
                    // handled like a refused request.
                    int i = 0;
                    try {
                        AudioManager audioManager = greetingAudioPlayer.audioManager;
                        if (audioManager != null) {
                            i = audioManager.requestAudioFocus(build);
                        }
                    } catch (RuntimeException e) {
                    }
                    // 1 is AUDIOFOCUS_REQUEST_GRANTED; any other result shows the busy message and
                    // plays nothing.
                    if (i != 1) {
                        greetingAudioPlayer.setState(R.string.car_greeting_audio_busy);
                        return;
                    }
                    // stopTask runs 135000 ms, that is 2 minutes 15 seconds, after focus is
                    // granted.
                    handler.postDelayed(greetingAudioPlayer.stopTask, 135000L);
                    VolumeFadeTask fadeTask = new VolumeFadeTask(greetingAudioPlayer, j, 1);
                    // When interruptible is set, the greeting plays alone, with no chime and no
                    // background music.
                    if (greetingAudioPlayer.interruptible) {
                        greetingAudioPlayer.prepareAndPlay(this.file, greetingAudioPlayer.greetingRes, j, fadeTask);
                    } else {
                        Context context = greetingAudioPlayer.appContext;
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        // The music player is stored before setup so releaseSecondary in the catch
                        // below can clean it up if any step throws.
                        greetingAudioPlayer.secondaryPlayer = mediaPlayer;
                        try {
                            // Content type 2 is CONTENT_TYPE_MUSIC, which marks this player as
                            // background music rather than speech.
                            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(2).build());
                            // A non-empty file from MediaStoreWriter.getMusicFile takes priority;
                            // otherwise the bundled raw music track is used.
                            boolean exists = MediaStoreWriter.getMusicFile(context).isFile() && MediaStoreWriter.getMusicFile(context).length() > 0;
                            if (exists) {
                                mediaPlayer.setDataSource(MediaStoreWriter.getMusicFile(context).getAbsolutePath());
                            } else {
                                AssetFileDescriptor openRawResourceFd = context.getResources().openRawResourceFd(R.raw.car_greeting_music);
                                // The descriptor is closed on both paths; an error while closing
                                // after a failed setDataSource is attached as suppressed to the
                                // original error.
                                try {
                                    mediaPlayer.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
                                } catch (Throwable th) {
                                    if (openRawResourceFd != null) {
                                        try {
                                            openRawResourceFd.close();
                                        } catch (Throwable th2) {
                                            th.addSuppressed(th2);
                                        }
                                    }
                                    throw th;
                                }
                                openRawResourceFd.close();
                            }
                            // A custom music file plays quieter than the bundled track
                            float f = MediaStoreWriter.getMusicFile(context).isFile() && MediaStoreWriter.getMusicFile(context).length() > 0 ? 0.12f : 0.25f;
                            mediaPlayer.setVolume(f, f);
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setOnPreparedListener(new PlaybackPreparedListener(greetingAudioPlayer, j));
                            mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(greetingAudioPlayer, 0));
                            mediaPlayer.setOnErrorListener(new PlaybackErrorListener(greetingAudioPlayer, 0));
                            // prepareAsync returns at once; PlaybackPreparedListener holds the
                            // token for when preparation finishes.
                            mediaPlayer.prepareAsync();
                        } catch (Exception e2) {
                            // Music setup exceptions are absorbed after the release, so the chime
                            // and greeting still play without music.
                            greetingAudioPlayer.releaseSecondary();
                        }
                        // Play the chime first, then the greeting itself
                        greetingAudioPlayer.prepareAndPlay(null, R.raw.car_greeting_chime, j, new GreetingPlaybackTask(greetingAudioPlayer, this.file, j, fadeTask));
                        return;
                    }
                    return;
                }
                return;
            default:
                GreetingAudioPlayer greetingAudioPlayer3 = this.audioPlayer;
                // In mode 1, next holds a VolumeFadeTask, because only the second constructor sets
                // mode 1.
                VolumeFadeTask m = (VolumeFadeTask) this.next;
                int i2 = greetingAudioPlayer3.greetingRes;
                greetingAudioPlayer3.prepareAndPlay(this.file, i2, this.token, m);
                return;
        }
    }
}
