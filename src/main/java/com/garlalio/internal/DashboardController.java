/*
 * Mirrors the phone screen into a full-size TextureView: once that view's surface exists and
 * LauncherMirrorService is running, the service's virtual display is pointed at it instead of the
 * service's image reader, and detaching points the display back. A status TextView covers the view
 * while nothing is mirrored. resume registers a mirror listener and a preference listener and
 * refreshes, pause removes both and closes voice search, and release pauses, detaches the surface
 * and marks the controller dead. Two static weak references track the newest controller built
 * (instance) and the resumed one (current).
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.LauncherSetupActivity;
import com.nghien.carviewapp.duodirect.auto.R;

import java.lang.ref.WeakReference;

/**
 * Simple mode of the launcher: the phone screen that LauncherMirrorService captures is drawn into
 * targetView (the service renders into its surface), and touches on it go back to the phone
 * through GestureTouchListener. A status line stands over it while nothing is mirrored; a tap on
 * it opens the sharing setup. When sharing stops, onMirrorStopped runs.
 */
public final class DashboardController extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * The newest controller constructed; isAvailable still checks that it is unreleased, attached
     * and shown before treating it as usable.
     */
    public static WeakReference instance = new WeakReference(null);
    // The resumed controller (the one on screen), cleared on pause and release.
    public static WeakReference current = new WeakReference(null);
    public static Object sharedState;

    public final boolean carMode;
    /**
     * May be null; refreshLayout runs it once per change of mirroring from on to off.
     */
    public final Runnable onMirrorStopped;
    public final TextureView targetView;
    public final TextView statusView;
    /**
     * Both listeners are built once so that pause can remove the very objects that resume added.
     */
    public final PrefsChangeRouter prefsListener = new PrefsChangeRouter(this, 12);
    public final Runnable mirrorListener = new DelayedActionTask(this, 0);
    /**
     * Created lazily by the first refresh with voice enabled; after that it is only shown or
     * hidden.
     */
    public View voiceButton;
    public VoiceSearchController voiceSearch;
    /**
     * Wraps the TextureView's texture from onSurfaceTextureAvailable until detachSurface releases
     * it; null otherwise.
     */
    public Surface surface;
    // True while resumed: only then do preference and mirror changes refresh the view.
    public boolean needsRefresh;
    public boolean forwardingEnabled = true;
    public boolean cancelled;
    /**
     * Mirroring state at the previous refresh, used to detect the moment sharing stops.
     */
    public boolean wasMirroring;
    /**
     * Once set, resume returns early, so a released controller never registers its listeners
     * again.
     */
    public boolean released;
    public float downX;
    public float downY;
    public long downTime;

    public DashboardController(Context context, boolean carMode, Runnable onMirrorStopped) {
        super(context);
        this.carMode = carMode;
        this.onMirrorStopped = onMirrorStopped;
        targetView = new TextureView(context);
        targetView.setSurfaceTextureListener(this);
        targetView.setOnTouchListener(new GestureTouchListener(this, context));
        addView(targetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        statusView = new TextView(context);
        statusView.setGravity(Gravity.CENTER);
        statusView.setOnClickListener(new ActionClickListener(this, 9));
        addView(statusView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        instance = new WeakReference(this);
    }

    public void resume() {
        if (released) return;
        current = new WeakReference(this);
        // The service runs this listener when mirroring changes, which lets the view refresh while
        // resumed.
        LauncherMirrorService.pendingRunnables.add(mirrorListener);
        CarViewPrefs.getCarviewPreferences(getContext()).registerOnSharedPreferenceChangeListener(prefsListener);
        needsRefresh = true;
        // State may have changed while paused, so the view is brought up to date right away.
        refreshLayout();
    }

    public void pause() {
        needsRefresh = false;
        // The identity check keeps an older controller's pause from clearing a newer one that is
        // resumed.
        if (current.get() == this) current = new WeakReference(null);
        LauncherMirrorService.pendingRunnables.remove(mirrorListener);
        CarViewPrefs.getCarviewPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(prefsListener);
        if (voiceSearch != null) voiceSearch.close();
    }

    public void release() {
        // Listeners go first, so no refresh can reattach the surface after detachSurface.
        pause();
        released = true;
        detachSurface();
        if (instance.get() == this) instance = new WeakReference(null);
    }

    public static boolean isRunning() {
        return current.get() != null;
    }

    public static boolean isAvailable() {
        DashboardController c = (DashboardController) instance.get();
        return c != null && !c.released && c.isAttachedToWindow() && c.isShown();
    }

    /** Mirror state, sharing size or voice settings changed: status line, surface and voice button follow. */
    public void refreshLayout() {
        boolean mirroring = LauncherMirrorService.isRunning();
        // Example: the last refresh saw mirroring (wasMirroring true) and the service has now
        // stopped, so the callback runs; the next refresh finds wasMirroring false and does not
        // run it again.
        if (wasMirroring && !mirroring && onMirrorStopped != null) onMirrorStopped.run();
        wasMirroring = mirroring;
        if (mirroring) {
            // Does nothing until the texture is available; onSurfaceTextureAvailable attaches it
            // later.
            attachSurface();
            hideStatus();
        } else {
            showStatus();
        }
        Context ctx = getContext();
        // Both preferences must be on for the voice button to show.
        boolean voice = CarViewPrefs.isVoiceAssistantEnabled(ctx) && CarViewPrefs.isVoiceControlEnabled(ctx);
        if (voice && voiceButton == null) {
            ImageView button = new ImageView(ctx);
            button.setImageResource(R.drawable.ic_mic);
            button.setOnClickListener(v -> new DelayedActionTask(this, 1).run());
            addView(button, new LayoutParams(dp(56), dp(56), Gravity.BOTTOM | Gravity.END));
            voiceButton = button;
        }
        if (voiceButton != null) {
            voiceButton.setVisibility(voice ? VISIBLE : GONE);
            // Keeps the button above the status line and the mirrored view.
            if (voice) voiceButton.bringToFront();
        }
    }

    public void showStatus() {
        statusView.setText(LauncherMirrorService.isRunning() ? R.string.duo_sharing : R.string.duo_share_start);
        statusView.setVisibility(VISIBLE);
        statusView.bringToFront();
    }

    public void hideStatus() {
        statusView.setVisibility(GONE);
    }

    /** Status line tapped: while nothing is mirrored, the setup (it asks for capture consent). */
    public void handleClick() {
        if (LauncherMirrorService.isRunning()) {
            hideStatus();
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets the setup start from a context that is not an activity.
            getContext().startActivity(LauncherSetupActivity.createIntent(getContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Before voice input: the status line would cover the voice overlay. */
    public void prepareInput() {
        // Refreshes only while resumed, when the registered listeners keep the state current.
        if (needsRefresh) refreshLayout();
        hideStatus();
    }

    // The service renders into this view's surface instead of its own image reader.
    public void attachSurface() {
        LauncherMirrorService service = LauncherMirrorService.instance;
        // Skips when there is no service or surface yet, or when the service already draws into
        // this surface.
        if (service == null || surface == null || service.surface == surface) return;
        service.surface = surface;
        // frameSink records ownership, so detachSurface undoes only this controller's attachment.
        service.frameSink = this;
        VirtualDisplay display = service.virtualDisplay;
        // Without a virtual display yet, only the service fields are set for it to use later.
        if (display != null) display.setSurface(surface);
    }

    public void detachSurface() {
        LauncherMirrorService service = LauncherMirrorService.instance;
        if (service != null && service.frameSink == this) {
            service.surface = null;
            service.frameSink = null;
            if (service.virtualDisplay != null && service.imageReader != null) {
                // The display goes back to the service's image reader surface.
                service.virtualDisplay.setSurface(service.imageReader.getSurface());
            }
        }
        // The local surface is released even when another controller owns the service.
        if (surface != null) surface.release();
        surface = null;
    }

    public int dp(int v) {
        // Example: 56 dp at density 2.75 gives 154 px.
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // When the service is not running, a later refreshLayout attaches the surface once
        // mirroring starts.
        if (LauncherMirrorService.isRunning()) attachSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        detachSurface();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
