package com.garlalio.internal;

import android.animation.TimeAnimator;
import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.DirectProjectionService;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * The video path of a session. The projected screen is drawn by touchHelper onto the input
 * surface of an H.264 encoder (codec) whose frames go to the engine; while the phone shows a
 * preview, the same frames also feed a decoder (decoder) that draws onto the preview surface.
 * Codec work runs on decodeThread; the overlay and touches on the main thread.
 */
public final class DirectVideoDecoder implements AutoCloseable {
    public final Context context;
    public final ProjectionEngine engine;
    public final int videoWidth;
    public final int videoHeight;
    /** Screen density that the head unit asked for. */
    public final int sessionId;
    public final Runnable callbacks;
    public final Consumer<String> errorSink;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HandlerThread decodeThread = new HandlerThread("DuoVideo");
    public final Handler decodeHandler;
    public final OverlayRenderer touchHelper;
    public final MediaKeyDispatcher frameTracker;
    /** Redraws the projected view each display frame while the encoder runs. */
    public final TimeAnimator renderer = new TimeAnimator();
    public volatile boolean closed;
    public MediaCodec codec;
    public MediaCodec decoder;
    public Surface outputSurface;
    public MediaFormat format;
    /** The preview screen's surface, or null. */
    public Surface surface;
    public Object errorListener;
    /** Frames before the next key frame are dropped: the head unit cannot decode them. */
    public volatile boolean needKeyFrame = true;
    public boolean streaming;
    public long touchDownTime;

    public DirectVideoDecoder(DirectProjectionService service, Surface surface, ProjectionEngine engine, int width, int height,
                              int density, Runnable callbacks, Consumer<String> errorSink) {
        this.context = service.getApplicationContext();
        this.surface = surface;
        this.engine = engine;
        this.videoWidth = width;
        this.videoHeight = height;
        this.sessionId = density;
        this.callbacks = callbacks;
        this.errorSink = errorSink;
        this.frameTracker = new MediaKeyDispatcher(context);
        this.touchHelper = new OverlayRenderer(context, callbacks);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        renderer.setTimeListener((animation, total, delta) -> new EncoderTask(this, 0).run());
        decodeHandler.post(new EncoderTask(this, 2));
    }

    /** Runs on the decode thread for each encoded frame. */
    public static void feedFrame(DirectVideoDecoder d, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        boolean keyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
        if (d.needKeyFrame) {
            if (!keyFrame) {
                return;
            }
            d.needKeyFrame = false;
        }
        byte[] frame = new byte[info.size];
        buffer.position(info.offset);
        buffer.get(frame, 0, info.size);
        d.engine.video(frame, info.presentationTimeUs, keyFrame);
        if (!d.streaming) {
            d.streaming = true;
            d.mainHandler.post(d.callbacks);
        }
        MediaCodec preview = d.decoder;
        if (preview != null) {
            int index = preview.dequeueInputBuffer(0);
            if (index >= 0) {
                preview.getInputBuffer(index).put(frame);
                preview.queueInputBuffer(index, 0, frame.length, info.presentationTimeUs, 0);
            }
            MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
            for (int o = preview.dequeueOutputBuffer(out, 0); o >= 0 || o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED;
                 o = preview.dequeueOutputBuffer(out, 0)) {
                if (o >= 0) {
                    preview.releaseOutputBuffer(o, true);
                }
            }
        }
    }

    /** Starts the preview decoder once both the stream's format and a preview surface exist. */
    public void startDecoder() {
        if (closed || decoder != null || surface == null || format == null) {
            return;
        }
        MediaCodec created = null;
        try {
            MediaFormat previewFormat = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
            previewFormat.setByteBuffer("csd-0", format.getByteBuffer("csd-0"));
            if (format.containsKey("csd-1")) {
                previewFormat.setByteBuffer("csd-1", format.getByteBuffer("csd-1"));
            }
            created = MediaCodec.createDecoderByType("video/avc");
            created.configure(previewFormat, surface, null, 0);
            created.start();
            decoder = created;
        } catch (Exception e) {
            if (created != null) {
                created.release();
            }
            postFatal(e);
        }
    }

    public void releaseDecoder() {
        MediaCodec old = decoder;
        decoder = null;
        if (old != null) {
            decodeHandler.post(old::release);
        }
    }

    /** Asks the encoder for a key frame; dropUntilKey also holds back frames until it comes. */
    public void requestSyncFrame(boolean dropUntilKey) {
        if (dropUntilKey) {
            needKeyFrame = true;
        }
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        codec.setParameters(params);
    }

    /** A touch from the head unit, in video coordinates; action is a MotionEvent action. */
    public void dispatchTouch(int x, int y, int action) {
        if (closed || touchHelper.view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(touchDownTime, now, action, x, y, 0);
        touchHelper.view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void postFatal(Exception e) {
        mainHandler.post(new ActionTask(4, this, e));
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        renderer.cancel();
        touchHelper.close();
        decodeHandler.post(new EncoderTask(this, 1));
        mainHandler.post(callbacks);
    }
}
