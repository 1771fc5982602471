package com.garlalio.youtube;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Runs in the privileged display helper (DisplayController calls it by reflection): captures the
 * phone's media output from the remote submix and writes it to a pipe, whose read end goes to the
 * app. Stream: magic "DUAU", sample rate, channel count, then packets of (int length, long
 * timestamp in microseconds, 16-bit PCM), each a whole number of frames and at most 16384 bytes.
 */
public final class DirectAudioRuntime {
    public static final int MAGIC = 0x44554155;

    private DirectAudioRuntime() {
    }

    public static ParcelFileDescriptor open(Context context, int sampleRate, int channels) throws IOException {
        int channelMask = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
        if (minBuffer <= 0) {
            throw new IOException("Unsupported capture format");
        }
        // Opening the submix input routes media playback to the submix output.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, sampleRate, channelMask,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer * 2, 16384));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IOException("Media capture is unavailable");
        }
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        Thread thread = new Thread(() -> pump(record, pipe[1], sampleRate, channels), "DuoAudioCapture");
        thread.setDaemon(true);
        thread.start();
        return pipe[0];
    }

    /** Until the app closes its end of the pipe. */
    private static void pump(AudioRecord record, ParcelFileDescriptor sink, int sampleRate, int channels) {
        int frameBytes = channels * 2;
        // 10 ms per packet: 1920 bytes at 48 kHz stereo.
        byte[] buffer = new byte[sampleRate / 100 * frameBytes];
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(sink)))) {
            out.writeInt(MAGIC);
            out.writeInt(sampleRate);
            out.writeInt(channels);
            out.flush();
            record.startRecording();
            while (true) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) {
                    break;
                }
                read -= read % frameBytes;
                if (read == 0) {
                    continue;
                }
                out.writeInt(read);
                out.writeLong(SystemClock.elapsedRealtimeNanos() / 1000L);
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException | RuntimeException ignored) {
            // The app closed the pipe or the capture failed: the session ends either way.
        } finally {
            record.release();
        }
    }
}
