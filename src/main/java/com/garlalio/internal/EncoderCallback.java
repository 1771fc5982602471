/*
 * Handles asynchronous MediaCodec events for a DirectVideoDecoder. Output buffers that hold frame
 * data are passed to feedFrame. A format change stores the format, sends the concatenated
 * codec-specific data to the engine when one is set, and starts the decoder. Every error is routed
 * to postFatal.
 */
package com.garlalio.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class EncoderCallback extends MediaCodec.Callback {
    public final DirectVideoDecoder encoder;

    public EncoderCallback(DirectVideoDecoder directVideoDecoder) {
        this.encoder = directVideoDecoder;
    }

    @Override // android.media.MediaCodec.Callback
    public final void onError(MediaCodec mediaCodec, MediaCodec.CodecException codecException) {
        this.encoder.postFatal(codecException);
    }

    /**
     * Input buffers are not filled here; this method does nothing.
     */
    @Override // android.media.MediaCodec.Callback
    public final void onInputBufferAvailable(MediaCodec mediaCodec, int i) {
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {
        // Events that arrive after the decoder is closed are ignored.
        if (this.encoder.closed) {
            return;
        }
        try {
            // Skip empty buffers and codec-config buffers (flag 2)
            if (bufferInfo.size > 0 && (bufferInfo.flags & 2) == 0) {
                DirectVideoDecoder.feedFrame(this.encoder, mediaCodec.getOutputBuffer(i), bufferInfo);
            }
        } catch (RuntimeException e) {
            this.encoder.postFatal(e);
        } finally {
            // Runs on every path past the closed check and returns the buffer to the codec without
            // rendering it, even when the buffer was skipped or feedFrame threw.
            mediaCodec.releaseOutputBuffer(i, false);
        }
    }

    @Override // android.media.MediaCodec.Callback
    public final void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        if (this.encoder.closed) {
            return;
        }
        try {
            DirectVideoDecoder directVideoDecoder = this.encoder;
            directVideoDecoder.format = mediaFormat;
            if (directVideoDecoder.engine != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The csd-0 bytes come before the csd-1 bytes, and a missing key is skipped, so
                // when neither key is present an empty array is sent.
                for (String str : new String[]{"csd-0", "csd-1"}) {
                    ByteBuffer byteBuffer = mediaFormat.getByteBuffer(str);
                    if (byteBuffer != null) {
                        // Reading from a duplicate leaves the format's own buffer position
                        // untouched.
                        ByteBuffer duplicate = byteBuffer.duplicate();
                        byte[] bArr = new byte[duplicate.remaining()];
                        duplicate.get(bArr);
                        byteArrayOutputStream.write(bArr);
                    }
                }
                this.encoder.engine.codecConfig(byteArrayOutputStream.toByteArray());
            }
            // Called even when no engine is set.
            this.encoder.startDecoder();
        } catch (Exception e) {
            this.encoder.postFatal(e);
        }
    }
}
