package com.garlalio.youtube;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garlalio.internal.ActionClickListener;
import com.garlalio.internal.ActionTask;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.DirectVideoDecoder;
import com.garlalio.internal.LayoutChangeListener2;
import com.garlalio.internal.TouchDispatcher;
import com.nghien.carviewapp.duodirect.auto.R;

/**
 * Shows on the phone the video that the running session sends to the head unit, fitted into or
 * filling the screen (fitMode), and sends touches on it to the projected screen.
 */
public final class DirectDuoPreviewActivity extends Activity implements SurfaceHolder.Callback {
    public FrameLayout root;
    public SurfaceView previewView;
    public TextView waitingView;
    /** The session's video path while the preview surface exists. */
    public DirectVideoDecoder session;
    public boolean fitMode;
    public int frameWidth;
    public int frameHeight;
    public float scale = 1.0F;
    public float offsetX;
    public float offsetY;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        fitMode = getSharedPreferences("duo_direct", MODE_PRIVATE).getBoolean("preview_fit", true);
        root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        previewView = new SurfaceView(this);
        previewView.getHolder().addCallback(this);
        root.addView(previewView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        waitingView = new TextView(this);
        waitingView.setText(R.string.direct_duo_waiting_video);
        waitingView.setTextColor(0xFFFFFFFF);
        root.addView(waitingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button fitButton = new Button(this);
        fitButton.setText(R.string.direct_duo_preview_fit);
        fitButton.setOnClickListener(new ActionClickListener(this, 3));
        root.addView(fitButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        root.setOnTouchListener(new TouchDispatcher(this, 0));
        root.addOnLayoutChangeListener(new LayoutChangeListener2(this, 2));
        setContentView(root);
    }

    public void applyFitMode() {
        getSharedPreferences("duo_direct", MODE_PRIVATE).edit().putBoolean("preview_fit", fitMode).apply();
        updateLayout();
    }

    /** Sizes the preview to the video's aspect: inside the screen when fitting, else covering it. */
    public void updateLayout() {
        int width = root.getWidth();
        int height = root.getHeight();
        if (session == null || width == 0 || height == 0) {
            return;
        }
        frameWidth = session.videoWidth;
        frameHeight = session.videoHeight;
        float sx = width / (float) frameWidth;
        float sy = height / (float) frameHeight;
        scale = fitMode ? Math.min(sx, sy) : Math.max(sx, sy);
        int shownWidth = Math.round(frameWidth * scale);
        int shownHeight = Math.round(frameHeight * scale);
        offsetX = (width - shownWidth) / 2.0F;
        offsetY = (height - shownHeight) / 2.0F;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) previewView.getLayoutParams();
        if (params.width != shownWidth || params.height != shownHeight) {
            params.width = shownWidth;
            params.height = shownHeight;
            previewView.setLayoutParams(params);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        DirectProjectionService service = DirectProjectionService.instance;
        DirectVideoDecoder decoder = service == null ? null : service.controlChannel;
        if (decoder == null || decoder.closed) {
            return;
        }
        session = decoder;
        service.previewSource = holder.getSurface();
        waitingView.setVisibility(android.view.View.GONE);
        // The decoder's own thread starts the preview decoder on this surface.
        decoder.decodeHandler.post(new DialogTask(decoder, holder.getSurface(), null, 7));
        updateLayout();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        DirectVideoDecoder decoder = session;
        session = null;
        if (decoder != null) {
            decoder.decodeHandler.post(new ActionTask(2, decoder, holder.getSurface()));
        }
        DirectProjectionService service = DirectProjectionService.instance;
        if (service != null && service.previewSource == holder.getSurface()) {
            service.previewSource = null;
        }
    }
}
