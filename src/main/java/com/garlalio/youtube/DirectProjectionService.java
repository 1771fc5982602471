package com.garlalio.youtube;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import com.garlalio.duo.api.ProjectionEngine;
import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.AudioFocusController;
import com.garlalio.internal.BluetoothStateMonitor;
import com.garlalio.internal.CertApprovalCallback;
import com.garlalio.internal.DialogTask;
import com.garlalio.internal.DirectVideoDecoder;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.GoogleLicenseAuth;
import com.garlalio.internal.PinnedCertTrustManager;
import com.garlalio.internal.ProjectionListener;
import com.garlalio.internal.ProjectionPump;
import com.garlalio.internal.ProjectionReadyCheck;
import com.garlalio.internal.ProjectionStatusRunnable;
import com.garlalio.internal.SentinelHolder;
import com.garlalio.internal.WirelessConnection;
import com.nghien.carviewapp.duodirect.auto.R;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedKeyManager;

/**
 * Foreground service that runs one direct projection session, over a USB accessory ("accessory"
 * extra) or wireless ("wireless_car" extra, a bonded car's Bluetooth address). Each start bumps
 * sessionGeneration; work posted for an older generation is dropped. The session's state goes to
 * the "state" key of the "duo_direct" preferences, which DirectDuoActivity shows.
 */
public final class DirectProjectionService extends Service {
    public static volatile DirectProjectionService instance;
    public static volatile boolean running;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler = handler;
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public int sessionGeneration;
    public volatile ProjectionEngine engine;
    public Closeable transport;
    public UsbAccessory accessory;
    public String wirelessCarAddress = "";
    public WirelessConnection wireless;
    public BluetoothStateMonitor usbSession;
    public AudioFocusController inputChannel;
    public DirectVideoDecoder controlChannel;
    public ProjectionPump mediaPump;
    /** Set while the head unit gives the phone video focus. */
    public volatile boolean videoAckPending;
    /** The surface that the preview screen shows the projected video on, if any. */
    public Object previewSource;
    public ActionReceiver usbReceiver;
    /** The start whose licence check is running. */
    public Intent licensedStart;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        running = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public SharedPreferences getPrefs() {
        return getSharedPreferences("duo_direct", MODE_PRIVATE);
    }

    public String getInstanceId() {
        String id = getPrefs().getString("instance_id", "");
        if (id.isEmpty()) {
            id = java.util.UUID.randomUUID().toString();
            getPrefs().edit().putString("instance_id", id).apply();
        }
        return id;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, buildNotification());
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start is checked with the licence server on a worker thread first; only a licence
        // confirmed there brings the same intent back here, through ProjectionStartRunnable.
        if (intent != licensedStart) {
            sessionGeneration++;
            licensedStart = intent;
            executor.execute(new ProjectionStatusRunnable(this, new GoogleLicenseAuth(this), sessionGeneration, intent, flags, startId));
            return START_NOT_STICKY;
        }
        licensedStart = null;
        closeSession();
        int session = sessionGeneration;
        UsbAccessory usb = intent.getParcelableExtra("accessory");
        String car = intent.getStringExtra("wireless_car");
        if (usb != null) {
            accessory = usb;
            wirelessCarAddress = "";
            publish("USB", "CONNECTING");
            usbSession = new BluetoothStateMonitor(this);
            usbReceiver = new ActionReceiver(this, 2);
            IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
            filter.addAction("android.hardware.usb.action.USB_STATE");
            // Detach and USB state are system broadcasts, which reach a non-exported receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(usbReceiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(usbReceiver, filter);
            }
            executor.execute(new DispatchRunnable2(this, usb, session, 3));
        } else if (car != null && !car.isEmpty()) {
            accessory = null;
            wirelessCarAddress = car;
            publish("WIRELESS", "CONNECTING");
            wireless = new WirelessConnection(this, executor, new CertApprovalCallback(this, session, 1),
                    new CertApprovalCallback(this, session, 2));
            executor.execute(new DialogTask(this, wireless, car, 8));
        } else {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void publish(String source, String state) {
        getPrefs().edit().putString("session_source", source).putString("state", state).apply();
        SentinelHolder.logJournalEvent(this, source + "_" + state);
    }

    /** Options for the core: who the phone says it is. */
    public Bundle engineOptions() {
        Bundle options = new Bundle();
        options.putString("instance_id", getInstanceId());
        options.putString("phone_name", Settings.Global.getString(getContentResolver(), "device_name"));
        return options;
    }

    /**
     * TLS context of the phone's side: the compatible identity in the Android key store, and only
     * head units the user approved. An unknown head unit is recorded for approval.
     */
    public SSLContext loadSslContext(int session) throws IOException, GeneralSecurityException {
        SharedPreferences prefs = getPrefs();
        String alias = prefs.getString("identity_alias", prefs.getString("compatible_identity_alias", ""));
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (alias.isEmpty() || !keyStore.containsAlias(alias)) {
            throw new IdentityRequiredException();
        }
        KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
        HashSet<String> approved = new HashSet<>(prefs.getStringSet("approved_head_units", new HashSet<>()));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[]{new IdentityKeyManager(alias, entry)},
                new TrustManager[]{new PinnedCertTrustManager(approved, new CertApprovalCallback(this, session, 0))}, null);
        return context;
    }

    /** Takes over an engine built for a session, or closes it when that session is gone. */
    public void attachEngine(int session, ProjectionEngine newEngine, Closeable newTransport) {
        if (session != sessionGeneration || !running) {
            newEngine.close();
            closeQuietly(newTransport);
            return;
        }
        engine = newEngine;
        if (newTransport != null) {
            transport = newTransport;
        }
        resumeConnect(this, newEngine);
    }

    /** Starts the engine of the current session and the media-state pump that feeds it. */
    public static void resumeConnect(DirectProjectionService service, ProjectionEngine engine) {
        if (service.engine != engine || !running) {
            return;
        }
        service.getPrefs().edit().putString("state", "WAITING_VIDEO").apply();
        engine.start();
        if (service.mediaPump != null) {
            service.mediaPump.close();
        }
        service.mediaPump = new ProjectionPump(service.handler, service.executor, engine,
                new ProjectionReadyCheck(new ProjectionListener(service, service.sessionGeneration), service.sessionGeneration));
        if (service.usbSession != null) {
            service.usbSession.start();
        }
    }

    public void onTransportError(int session, IOException error) {
        endSession(session, error);
    }

    /** Ends the session of that generation: an error leaves ERROR (or IDENTITY_REQUIRED) behind. */
    public void endSession(int session, Exception error) {
        if (session != sessionGeneration) {
            return;
        }
        String state = error == null ? "DISCONNECTED"
                : error instanceof IdentityRequiredException ? "IDENTITY_REQUIRED" : "ERROR";
        getPrefs().edit().putString("state", state).apply();
        SentinelHolder.logJournalEvent(this, error == null ? "SESSION_END" : "SESSION_END " + tag(error));
        stopSelf();
    }

    /** The video path of the session failed: drop the encoder; the next video setup rebuilds it. */
    public void ensureSharedEglContext(int session, Exception error) {
        if (session != sessionGeneration) {
            return;
        }
        SentinelHolder.logJournalEvent(this, "VIDEO_ERROR " + tag(error));
        if (controlChannel != null) {
            controlChannel.close();
            controlChannel = null;
        }
    }

    /** Closes the USB accessory's streams; the engine then reports the link closed. */
    public void closeAccessoryLink() {
        if (accessory != null) {
            closeQuietly(transport);
            transport = null;
        }
    }

    private void closeSession() {
        if (mediaPump != null) {
            mediaPump.close();
            mediaPump = null;
        }
        if (controlChannel != null) {
            controlChannel.close();
            controlChannel = null;
        }
        if (inputChannel != null) {
            inputChannel.close();
            inputChannel = null;
        }
        if (engine != null) {
            engine.close();
            engine = null;
        }
        closeQuietly(transport);
        transport = null;
        closeQuietly(wireless);
        wireless = null;
        if (usbSession != null) {
            usbSession.close();
            usbSession = null;
        }
        if (usbReceiver != null) {
            unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
        videoAckPending = false;
    }

    /** The journal takes upper-case tags only. */
    public static String tag(Exception error) {
        return error.getClass().getSimpleName().toUpperCase(java.util.Locale.ROOT);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    public void refreshNotification() {
        getSystemService(NotificationManager.class).notify(1, buildNotification());
    }

    private Notification buildNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("duo_direct", getString(R.string.direct_duo_name),
                NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, DirectDuoActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this, "duo_direct")
                .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
                .setContentTitle(getString(R.string.direct_duo_name))
                .setContentText(getString("CONNECTED".equals(getPrefs().getString("state", ""))
                        ? R.string.direct_duo_connected : R.string.direct_duo_negotiating))
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        sessionGeneration++;
        running = false;
        closeSession();
        if (instance == this) {
            instance = null;
        }
        executor.shutdown();
        super.onDestroy();
    }

    /** Presents the one identity of the session; its key stays inside the Android key store. */
    public static final class IdentityKeyManager extends X509ExtendedKeyManager {
        public final String alias;
        public final KeyStore.PrivateKeyEntry entry;

        public IdentityKeyManager(String alias, KeyStore.PrivateKeyEntry entry) {
            this.alias = alias;
            this.entry = entry;
        }

        @Override
        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[]{alias};
        }

        @Override
        public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return new String[]{alias};
        }

        @Override
        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            return alias;
        }

        @Override
        public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
            return alias;
        }

        @Override
        public X509Certificate[] getCertificateChain(String name) {
            java.security.cert.Certificate[] chain = entry.getCertificateChain();
            return java.util.Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        }

        @Override
        public PrivateKey getPrivateKey(String name) {
            return entry.getPrivateKey();
        }
    }

    /** The phone has no compatible identity to present to the head unit yet. */
    public static final class IdentityRequiredException extends IOException {
        public IdentityRequiredException() {
            super("Compatible phone identity required");
        }
    }
}
