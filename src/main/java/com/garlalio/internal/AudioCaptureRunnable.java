/*
 * Runs one of two capture-side tasks for an AudioPolicyBridge, chosen by the mode given at
 * construction. Mode 0 drains the bridge's input until end of stream. Any other mode writes a
 * stream header, starts recording and sends framed PCM packets until the shared released flag is
 * set. Both paths end in release(), so whichever task finishes first releases the bridge.
 */
package com.garlalio.internal;

import android.media.AudioRecord;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class AudioCaptureRunnable implements Runnable {
    public final int mode;
    public final AudioPolicyBridge capture;

    public AudioCaptureRunnable(AudioPolicyBridge audioPolicyBridge, int i) {
        this.mode = i;
        this.capture = audioPolicyBridge;
    }

    @Override
    public final void run() {
        // Mode 0 only reads and discards; its one job is to notice when the input closes or fails.
        switch (this.mode) {
            case 0: {
                AudioPolicyBridge capture = this.capture;
                try {
                    // Drain the input until the peer closes it.
                    while (capture.input.read() >= 0) {
                    }
                } catch (IOException e) {
                    // Stream failed; treated like end of stream.
                } finally {
                    capture.release();
                }
                return;
            }
            default: {
                AudioPolicyBridge capture = this.capture;
                AudioRecord audioRecord = capture.audioRecord;
                AtomicBoolean released = capture.released;
                int channelCount = capture.channelCount;
                int sampleRate = capture.sampleRate;
                DataOutputStream output = capture.output;
                try {
                    // Checked before the header so an already released bridge writes nothing and
                    // never starts recording.
                    if (released.get()) {
                        return;
                    }
                    // Stream header: magic, sample rate, channel count.
                    output.writeInt(1146437973);
                    output.writeInt(sampleRate);
                    output.writeInt(channelCount);
                    output.flush();
                    audioRecord.startRecording();
                    // 40 ms of 16-bit PCM per read.
                    int chunkSize = sampleRate / 25 * channelCount * 2;
                    byte[] buffer = new byte[chunkSize];
                    long startMicros = 0L;
                    long framesWritten = 0L;
                    while (!released.get()) {
                        int read = audioRecord.read(buffer, 0, chunkSize, AudioRecord.READ_BLOCKING);
                        if (read < 0) {
                            throw new IOException("Audio playback capture stopped");
                        }
                        // A zero-length read carries no audio, so the loop waits 5 ms and retries
                        // without writing a packet or moving the clock.
                        if (read == 0) {
                            Thread.sleep(5L);
                            continue;
                        }
                        // Zero marks the start time as unset. The first chunk's arrival time is
                        // moved back by its own length: 7680 bytes at 48000 Hz stereo is 1920
                        // frames, or 40000 µs earlier.
                        if (startMicros == 0L) {
                            startMicros = System.nanoTime() / 1000L - read / (channelCount * 2) * 1000000L / sampleRate;
                        }
                        // Timestamps come from the frame count, not the wall clock, so consecutive
                        // packets are spaced by exactly their audio length; after 1920 frames at
                        // 48000 Hz the next stamp is start + 40000 µs.
                        long timestampMicros = startMicros + 1000000L * framesWritten / sampleRate;
                        // Each packet is a length int, a timestamp long and then the raw bytes,
                        // matching the header's integer framing.
                        output.writeInt(read);
                        output.writeLong(timestampMicros);
                        output.write(buffer, 0, read);
                        output.flush();
                        // Frames are bytes divided by 4 at 16-bit stereo; this count drives the
                        // next timestamp, so it must be updated only after a packet has been
                        // written.
                        framesWritten += (long) (read / (channelCount * 2));
                    }
                } catch (Exception e) {
                    released.get();
                } finally {
                    capture.release();
                }
                return;
            }
        }
    }
}
