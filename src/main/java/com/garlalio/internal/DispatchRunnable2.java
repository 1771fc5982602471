/*
 * Runs one of nine deferred actions, chosen by the mode passed last to either constructor, and
 * casts target, argument and index to the types that mode expects. The actions are: showing an app
 * picker dialog, forwarding a value to a listener, building a projection engine over a stream or
 * over a USB accessory, passing a transport error to the service, restoring a scroll offset,
 * storing a value and then running a follow-up, entering fullscreen in a web view, and loading a
 * payment QR bitmap. The engine and QR cases report back by posting another runnable to the
 * service handler or to the view, so the follow-up runs on that handler's or view's thread.
 */
package com.garlalio.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.youtube.BoxDuoActivity;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.DuoLauncherLayout;
import com.garlalio.youtube.MainActivity;
import com.garlalio.youtube.QrSplitLayout;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Values 0 to 7 each select their own case, and any other value falls through to the QR
     * loading case.
     */
    public final int switching_field;
    public final Object target;
    public final Object argument;
    public final int index;

    /**
     * Both constructors set the same fields and differ only in parameter order; in each one, the
     * last int is the mode and the other int becomes index.
     */
    public DispatchRunnable2(Object obj, Object obj2, int i, int i2) {
        this.switching_field = i2;
        this.target = obj;
        this.argument = obj2;
        this.index = i;
    }

    public DispatchRunnable2(Object obj, int i, Object obj2, int i2) {
        this.switching_field = i2;
        this.target = obj;
        this.index = i;
        this.argument = obj2;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0: {
                BoxDuoActivity activity = (BoxDuoActivity) this.target;
                ArrayList apps = (ArrayList) this.argument;
                int slot = this.index;
                int instances = BoxDuoActivity.instances;
                // One dialog item is built per list entry, in list order, so a clicked position
                // indexes the same list that is handed to DuoPickerClickListener.
                String[] names = new String[apps.size()];
                for (int i = 0; i < apps.size(); i++) {
                    // The first field holds the app's label (see CarViewPrefs.queryLaunchableApps).
                    names[i] = ((ServiceInfo2) apps.get(i)).packageName;
                }
                // Slot 0 gets the first-app title, and any other slot gets the second-app title.
                new AlertDialog.Builder(activity).setTitle(slot == 0 ? R.string.box_duo_first : R.string.box_duo_second)
                        .setItems(names, new DuoPickerClickListener(activity, slot, apps)).show();
                return;
            }
            case 1: {
                AssetFileLoader delivery = (AssetFileLoader) this.target;
                int slot = this.index;
                Object value = this.argument;
                // Forwards the stored value to the loader's listener under the stored index.
                delivery.listener.report(slot, value);
                return;
            }
            case 2: {
                DirectProjectionService service = (DirectProjectionService) this.target;
                int session = this.index;
                StreamTransport transport = (StreamTransport) this.argument;
                Handler handler = service.handler;
                try {
                    // Any failure while loading the SSL context or creating the engine is caught
                    // and reported through StartFailureRunnable mode 2 instead of propagating.
                    SSLContext context = service.loadSslContext(session);
                    ProjectionEngine engine = ProjectionEngines.forContext(service)
                            .create(transport.input, transport.output, transport, context.createSSLEngine(),
                                    service.engineOptions(), new ProjectionListener(service, session), true, null);
                    handler.post(new EngineStartRunnable(service, session, engine, 0));
                } catch (Exception e) {
                    handler.post(new StartFailureRunnable(service, session, e, 2));
                }
                return;
            }
            case 3: {
                DirectProjectionService service = (DirectProjectionService) this.target;
                UsbAccessory accessory = (UsbAccessory) this.argument;
                int session = this.index;
                boolean running = DirectProjectionService.running;
                UsbAccessoryTransport transport = null;
                try {
                    // Give up quietly when a newer session has replaced this one.
                    if (session != service.sessionGeneration) {
                        return;
                    }
                    // A progress state is published before each step, so the last state published
                    // shows how far startup got before any failure.
                    ProjectionState.publish(service, "USB_IDENTITY_LOADING");
                    SSLContext context = service.loadSslContext(session);
                    // The session is checked again after the SSL load, because a newer session may
                    // have started while it ran.
                    if (session != service.sessionGeneration) {
                        return;
                    }
                    ProjectionState.publish(service, "USB_ACCESSORY_OPENING");
                    transport = new UsbAccessoryTransport(service.getSystemService(UsbManager.class), accessory);
                    ProjectionState.publish(service, "USB_ACCESSORY_OPENED");
                    ProjectionEngine engine = ProjectionEngines.forContext(service)
                            .create(transport.input, transport.output, transport, context.createSSLEngine(),
                                    service.engineOptions(), new ProjectionListener(service, session), true, null);
                    // Unlike case 2, the opened transport travels with the engine to
                    // DeliverRunnable mode 0.
                    service.handler.post(new DeliverRunnable(service, session, engine, transport, 0));
                } catch (Exception e) {
                    // The transport stays null when a failure happens before it is opened, so only
                    // an opened transport gets closed.
                    if (transport != null) {
                        transport.close();
                    }
                    service.handler.post(new StartFailureRunnable(service, session, e, 3));
                }
                return;
            }
            case 4: {
                ProjectionListener callback = (ProjectionListener) this.target;
                int session = this.index;
                IOException error = (IOException) this.argument;
                DirectProjectionService service = callback.service;
                boolean running = DirectProjectionService.running;
                // Hands the IOException to the owning service together with its session number.
                service.onTransportError(session, error);
                return;
            }
            case 5: {
                DuoLauncherLayout layout = (DuoLauncherLayout) this.target;
                ScrollView scrollView = (ScrollView) this.argument;
                int offset = this.index;
                // A stale request is dropped: the scroll is applied only if the layout still
                // exists and the same ScrollView is still its overlay.
                if (!layout.destroyed && layout.overlayScroll == scrollView) {
                    scrollView.scrollTo(0, offset);
                }
                return;
            }
            case 6: {
                int[] holder = (int[]) this.target;
                int value = this.index;
                Runnable next = (Runnable) this.argument;
                // The value is written into slot 0 of the shared array before the follow-up runs,
                // so the follow-up reads the new value.
                holder[0] = value;
                next.run();
                return;
            }
            case 7: {
                MainActivity activity = (MainActivity) this.target;
                WebView webView = (WebView) this.argument;
                int request = this.index;
                // Fullscreen is entered only if this web view is still current, the request equals
                // stateVersion, the activity is resumed and focused, playback is on, no custom
                // view, panel or search overlay is showing, and the auto-fullscreen preference for
                // the current display is set (the phone preference defaults to off).
                if (activity.youtubeWebView == webView && !activity.isDestroyed() && request == activity.stateVersion
                        && activity.resumed && activity.hasWindowFocus() && activity.customView == null
                        && activity.pageInfoPanel == null && activity.overlayPanel == null && activity.isPlaying && !activity.customViewHidden
                        && activity.searchOverlay == null
                        && (activity.onExternalDisplay ? CarViewPrefs.isYoutubeAutoFullscreenCar(activity)
                                : CarViewPrefs.getCarviewPreferences(activity).getBoolean("youtube_auto_fullscreen_phone", false))) {
                    activity.updateFullscreenState();
                    // The page script passes the page's first video element to the fullscreen
                    // function, and it calls that function only if the page defines it.
                    PlayerControls.runScript(webView, "window.__carViewEnterFullscreen&&window.__carViewEnterFullscreen(document.querySelector('video'))");
                }
                return;
            }
            default: {
                View layout = (QrSplitLayout) this.target;
                Context context = (Context) this.argument;
                int token = this.index;
                Bitmap bitmap = null;
                Object encoded = null;
                try {
                    bitmap = PaymentQrStorage.loadPaymentQr(context);
                    encoded = BitmapCodec.encode(bitmap);
                } catch (IOException | RuntimeException e) {
                }
                // The result is posted even after a load or encode failure, with null for whatever
                // was not produced, so the layout gets a reply for this token in every case.
                layout.post(new DeliverRunnable(layout, token, bitmap, encoded, 2));
                return;
            }
        }
    }
}
