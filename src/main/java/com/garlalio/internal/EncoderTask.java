/*
 * Runnable that runs one of four steps on a DirectVideoDecoder, chosen by mode: 0 redraws the
 * overlay view, 1 releases the codecs, surface and decode thread, 2 builds and starts an AVC
 * encoder, and any other value attaches the encoder's input surface to the overlay and starts the
 * renderer. Mode 2 leads into mode 3: once the encoder is started it posts a mode-3 task to the
 * owner's main handler, so the attach step always sees a non-null outputSurface. Failures in steps
 * 2 and 3 go to the owner's postFatal.
 */
package com.garlalio.internal;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.Surface;

import androidx.car.app.SurfaceContainer;

public final class EncoderTask implements Runnable {
    public final int mode;
    public final DirectVideoDecoder owner;

    public EncoderTask(DirectVideoDecoder owner, int i) {
        this.mode = i;
        this.owner = owner;
    }

    /**
     * Builds a mode-2 task, the one that creates and starts the encoder.
     */
    public EncoderTask(DirectVideoDecoder owner, Surface surface) {
        this.mode = 2;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DirectVideoDecoder directVideoDecoder = this.owner;
                // Skips the redraw after close, and also while the overlay has no view, no host,
                // or no valid surface to draw into.
                if (!directVideoDecoder.closed) {
                    OverlayRenderer overlayRenderer = directVideoDecoder.touchHelper;
                    if (overlayRenderer.view != null && overlayRenderer.host != null) {
                        Surface surface = overlayRenderer.surface;
                        if (surface != null && surface.isValid()) {
                            overlayRenderer.view.invalidate();
                        }
                    }
                }
                break;
            case 1:
                DirectVideoDecoder directVideoDecoder2 = this.owner;
                HandlerThread handlerThread = directVideoDecoder2.decodeThread;
                // The nested finally blocks make each release run even when an earlier release
                // throws, so the thread quits whatever fails.
                try {
                    MediaCodec mediaCodec = directVideoDecoder2.codec;
                    if (mediaCodec != null) {
                        mediaCodec.release();
                    }
                } finally {
                    try {
                        MediaCodec mediaCodec2 = directVideoDecoder2.decoder;
                        if (mediaCodec2 != null) {
                            mediaCodec2.release();
                        }
                    } finally {
                        Surface surface2 = directVideoDecoder2.outputSurface;
                        if (surface2 != null) {
                            surface2.release();
                        }
                        // Quitting the decode thread last keeps the handler alive while the codecs
                        // it serves are being released.
                        handlerThread.quitSafely();
                    }
                }
                break;
            case 2:
                DirectVideoDecoder directVideoDecoder3 = this.owner;
                // A close that lands before this task runs means no encoder is created.
                if (directVideoDecoder3.closed) {
                    return;
                }
                try {
                    MediaFormat createVideoFormat = MediaFormat.createVideoFormat("video/avc", directVideoDecoder3.videoWidth, directVideoDecoder3.videoHeight);
                    createVideoFormat.setInteger("color-format", 2130708361);
                    // Bitrate depends only on width: a 1920-wide video gets 5,000,000, an 800-wide
                    // one gets 3,000,000.
                    createVideoFormat.setInteger("bitrate", directVideoDecoder3.videoWidth >= 1280 ? 5000000 : 3000000);
                    createVideoFormat.setInteger("bitrate-mode", 2);
                    createVideoFormat.setInteger("frame-rate", 30);
                    createVideoFormat.setFloat("max-fps-to-encoder", 30.0f);
                    // With an i-frame interval of 1 second and a 500000 µs repeat delay, a still
                    // screen is resent every half second.
                    createVideoFormat.setInteger("i-frame-interval", 1);
                    createVideoFormat.setInteger("profile", 1);
                    createVideoFormat.setInteger("max-bframes", 0);
                    createVideoFormat.setLong("repeat-previous-frame-after", 500000L);
                    directVideoDecoder3.codec = MediaCodec.createEncoderByType("video/avc");
                    // Callbacks run on decodeHandler, so encoded output is handled on the decode
                    // thread rather than the caller's.
                    directVideoDecoder3.codec.setCallback(new EncoderCallback(directVideoDecoder3), directVideoDecoder3.decodeHandler);
                    directVideoDecoder3.codec.configure(createVideoFormat, (Surface) null, (MediaCrypto) null, 1);
                    // MediaCodec requires the input surface to be created after configure and
                    // before start.
                    directVideoDecoder3.outputSurface = directVideoDecoder3.codec.createInputSurface();
                    directVideoDecoder3.codec.start();
                    // The surface is handed to the overlay on the main thread through a mode-3
                    // task.
                    directVideoDecoder3.mainHandler.post(new EncoderTask(directVideoDecoder3, 3));
                    SystemClock.elapsedRealtime();
                    return;
                } catch (Exception e) {
                    directVideoDecoder3.postFatal(e);
                    return;
                }
            default:
                DirectVideoDecoder directVideoDecoder4 = this.owner;
                if (directVideoDecoder4.closed) {
                    return;
                }
                try {
                    // The SurfaceContainer carries the encoder's input surface and video size, so
                    // whatever the overlay draws feeds the encoder.
                    directVideoDecoder4.touchHelper.attachSurface(new SurfaceContainer(directVideoDecoder4.outputSurface, directVideoDecoder4.videoWidth, directVideoDecoder4.videoHeight, directVideoDecoder4.sessionId));
                    directVideoDecoder4.renderer.start();
                    return;
                } catch (RuntimeException e2) {
                    directVideoDecoder4.postFatal(e2);
                    return;
                }
        }
    }
}
