/*
 * Routes broadcasts to one of several owners: the constructor's kind picks a branch in onReceive,
 * and the target is cast to the type that branch expects. Kind 0 turns media-button and
 * noisy-audio actions into calls on a media callback. Kind 1 watches Bluetooth pairing and bonding
 * for one device address and restarts its monitor. Kind 2 tears down a USB accessory session on
 * detach, kind 3 stops a mirror service on screen-off, kind 4 pauses playback on any broadcast,
 * and any other kind reacts to a package URI naming one fixed package.
 */
package com.garlalio.internal;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;

import com.garlalio.youtube.CarViewMediaService;
import com.garlalio.youtube.DirectProjectionService;
import com.garlalio.youtube.LauncherMirrorService;
import com.garlalio.youtube.OfflineMediaService;

public final class ActionReceiver extends BroadcastReceiver {
    /**
     * Selects the branch of onReceive; values 0 to 4 have their own branches and all others fall
     * to the default.
     */
    public final int kind;
    /**
     * Must be an instance of the class the chosen branch casts to, or onReceive throws
     * ClassCastException.
     */
    public final Object target;

    public ActionReceiver(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int k = this.kind;
        Object obj = this.target;

        switch (k) {
            case 0: {
                CarViewMediaService svc = (CarViewMediaService) obj;
                CarViewMediaCallback cb = svc.mediaCallback;

                // Only this branch tolerates a null intent: it yields a null action, which the
                // check below then ignores.
                if (intent != null) {
                    obj = intent.getAction();
                } else {
                    obj = null;
                }

                // A service with no media callback set drops every action.
                if (cb == null) break;
                if (obj == null) break;

                String action = (String) obj;

                // The system sends this when audio is about to switch back to the speaker, for
                // example when headphones are unplugged, so playback pauses.
                if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                    cb.onPause();
                    break;
                }

                // Each app-specific action maps to exactly one callback method; an action matching
                // none of them is ignored.
                if ("com.nghien.carviewapp.duodirect.auto.action.PREVIOUS".equals(action)) {
                    cb.onSkipToPrevious();
                    break;
                }

                if ("com.nghien.carviewapp.duodirect.auto.action.NEXT".equals(action)) {
                    cb.onSkipToNext();
                    break;
                }

                if ("com.nghien.carviewapp.duodirect.auto.action.PLAY".equals(action)) {
                    cb.onPlay();
                    break;
                }

                if ("com.nghien.carviewapp.duodirect.auto.action.PAUSE".equals(action)) {
                    cb.onPause();
                    break;
                }

                if ("com.nghien.carviewapp.duodirect.auto.action.STOP".equals(action)) {
                    cb.onStop();
                    break;
                }
                break;
            }
            case 1: {
                BluetoothStateMonitor monitor = (BluetoothStateMonitor) obj;
                // Once the monitor is closed, every broadcast is dropped, including adapter state
                // changes.
                if (monitor.closed) {
                    break;
                }
                boolean adapterStateChanged = "android.bluetooth.adapter.action.STATE_CHANGED"
                    .equals(intent.getAction());
                // An adapter on/off change restarts the monitor whatever device it concerns,
                // without reading any device extra.
                if (adapterStateChanged) {
                    monitor.start();
                    break;
                }
                try {
                    BluetoothDevice device = (BluetoothDevice) intent
                        .getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    if (device == null) {
                        break;
                    }
                    String deviceAddress = device.getAddress();
                    PhoneBluetoothPairing phoneBT = monitor.delayTimer;
                    String targetAddress = phoneBT.deviceAddress;
                    // The match ignores letter case; with no target address stored, events from
                    // every device are dropped.
                    boolean addressMatches = targetAddress != null
                        && targetAddress.equalsIgnoreCase(deviceAddress);
                    if (!addressMatches) {
                        break;
                    }
                    boolean pairingRequest = "android.bluetooth.device.action.PAIRING_REQUEST"
                        .equals(intent.getAction());
                    if (pairingRequest) {
                        // The variant extra must lie in 0..32 to be reported as is; a missing or
                        // out-of-range value becomes "-1". For example, variant 2 is reported as
                        // "PHONE_BT_PAIR_VARIANT 2".
                        String variant = intent.getIntExtra(
                            "android.bluetooth.device.extra.PAIRING_VARIANT", -1) >= 0
                            && intent.getIntExtra(
                                "android.bluetooth.device.extra.PAIRING_VARIANT", -1) <= 32
                            ? Integer.toString(
                                intent.getIntExtra(
                                    "android.bluetooth.device.extra.PAIRING_VARIANT", -1))
                            : "-1";
                        variant = "PHONE_BT_PAIR_VARIANT " + variant;
                        monitor.reportError(variant);
                    }
                    // Bond state 10 is BluetoothDevice.BOND_NONE, so this matches a bond that
                    // ended or failed; the reason is clamped to 0..32 in the same way as the
                    // variant.
                    boolean bondFailed = "android.bluetooth.device.action.BOND_STATE_CHANGED"
                        .equals(intent.getAction())
                        && intent.getIntExtra(
                            "android.bluetooth.device.extra.BOND_STATE", -1) == 10;
                    if (bondFailed) {
                        String reason = intent.getIntExtra(
                            "android.bluetooth.device.extra.REASON", -1) >= 0
                            && intent.getIntExtra(
                                "android.bluetooth.device.extra.REASON", -1) <= 32
                            ? Integer.toString(
                                intent.getIntExtra(
                                    "android.bluetooth.device.extra.REASON", -1))
                            : "-1";
                        reason = "PHONE_BT_BOND_FAILURE_REASON " + reason;
                        monitor.reportError(reason);
                    }
                    // Runs for every event from the matching device, after any error has been
                    // reported.
                    monitor.start();
                } catch (RuntimeException re) {
                    // Any runtime failure while reading the extras or the device is reported as
                    // one generic error, and the monitor is not restarted.
                    monitor.reportError("PHONE_BT_STATE_UNAVAILABLE");
                }
                break;
            }
            case 2: {
                DirectProjectionService svc = (DirectProjectionService) obj;
                UsbAccessory accessory = null;
                if ("android.hardware.usb.action.USB_ACCESSORY_DETACHED".equals(intent.getAction())) {
                    // The detached accessory is read only for a detach action; for other actions
                    // it stays null and cannot match.
                    accessory = intent.getParcelableExtra("accessory");
                }
                // Missing extras default to false, so a USB_STATE broadcast lacking either flag
                // counts as a disconnect.
                boolean disconnected = "android.hardware.usb.action.USB_STATE".equals(intent.getAction())
                    && (!intent.getBooleanExtra("connected", false)
                        || !intent.getBooleanExtra("accessory", false));
                UsbAccessory current = svc.accessory;
                // Nothing happens unless the service holds an accessory. The steps then run in
                // order: bump the generation, close the link, persist DISCONNECTED, log the event,
                // and stop the service.
                if (current != null && (UsbAccessoryUtils.isSameAccessory(current, accessory) || disconnected)) {
                    svc.sessionGeneration += 1;
                    svc.closeAccessoryLink();
                    svc.getPrefs().edit().putString("state", "DISCONNECTED").apply();
                    SentinelHolder.logJournalEvent(svc, "USB_DETACHED");
                    svc.stopSelf();
                }
                break;
            }
            case 3: {
                LauncherMirrorService mirror = (LauncherMirrorService) obj;
                // Only screen-off broadcasts stop the mirror service.
                if (!"android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                    break;
                }
                LauncherMirrorService running = LauncherMirrorService.instance;
                mirror.releaseResources();
                mirror.stopSelf();
                break;
            }
            case 4: {
                ((OfflineMediaService) obj).pausePlayback();
                break;
            }
            default: {
                // For package: URIs the scheme-specific part is the package name, so only a
                // broadcast naming this one package posts the task to the main thread.
                boolean viaCarviewGate = intent.getData() != null && "vn.vietmap.live".equals(intent.getData().getSchemeSpecificPart());
                if (viaCarviewGate) {
                    SpeedWidgetController.runOnMain(new DispatchRunnable6(this, 8));
                }
                break;
            }
        }
    }
}
