/*
 * Bundles the resources of one recording session so they can be torn down together. release stops
 * and frees the record, unregisters the policy through AudioManager by reflection, then closes
 * both streams. The two streams share one underlying file, but each owns its own descriptor, so
 * closing one leaves the other open.
 */
package com.garlalio.internal;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.ParcelFileDescriptor;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds an audio record, the audio policy registered for it (kept as an {@link Object} together
 * with its class and unregistered reflectively) and an input and an output stream over the same
 * file descriptor.
 */
public final class AudioPolicyBridge {

    /**
     * Flipped once by release; later calls find it true and do nothing.
     */
    public final AtomicBoolean released = new AtomicBoolean();

    public final AudioRecord audioRecord;

    public final AudioManager audioManager;

    public final Object policy;

    public final Class policyClass;

    public final int sampleRate;

    public final int channelCount;

    public final ParcelFileDescriptor.AutoCloseInputStream input;

    public final DataOutputStream output;

    public AudioPolicyBridge(AudioRecord audioRecord, AudioManager audioManager, Object audioPolicy, Class audioPolicyClass, ParcelFileDescriptor descriptor, int sampleRate, int channelCount) throws IOException {
        this.audioRecord = audioRecord;
        this.audioManager = audioManager;
        this.policy = audioPolicy;
        this.policyClass = audioPolicyClass;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        // The input stream gets a duplicate descriptor while the output stream takes the original,
        // so each auto-closing stream closes only the descriptor it owns.
        ParcelFileDescriptor dup = ParcelFileDescriptor.dup(descriptor.getFileDescriptor());
        this.input = new ParcelFileDescriptor.AutoCloseInputStream(dup);
        this.output = new DataOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(descriptor));
    }

    public final void release() {
        AudioRecord audioRecord = this.audioRecord;
        final AtomicBoolean released = this.released;
        // compareAndSet lets exactly one caller, even across threads, run the teardown.
        if (released.compareAndSet(false, true)) {
            try {
                // stop throws IllegalStateException when the record is not in a usable state; that
                // is ignored so the record is still released and the remaining steps still run.
                audioRecord.stop();
            } catch (IllegalStateException e) {
            }
            audioRecord.release();
            try {
                final Class<?> clazz = AudioManager.class;
                // The method is looked up with policyClass as its parameter type, so policyClass
                // must match the type the platform method declares; any lookup or invocation
                // failure is swallowed and the streams are still closed.
                final Method unregisterAudioPolicy = clazz.getMethod("unregisterAudioPolicy", policyClass);
                unregisterAudioPolicy.invoke(audioManager, policy);
            } catch (ReflectiveOperationException e) {
                // best-effort unregister.
            }
            try {
                input.close();
            } catch (IOException e) {
            }
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }
}
