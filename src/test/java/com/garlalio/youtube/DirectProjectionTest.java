package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;

import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.AutoRestoreState;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.CertApprovalCallback;
import com.garlalio.internal.CompatibilityIdentity;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.DuoActionRunnable;
import com.garlalio.internal.PinnedCertTrustManager;
import com.garlalio.internal.ProjectionUtils;
import com.garlalio.internal.ServiceInfo2;
import com.nghien.carviewapp.duodirect.auto.R;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** Direct projection: USB and wireless starts up to the licence, head-unit trust, USB detach, account and extras menu, preview, compatible identity, box mode apps. */
@RunWith(RobolectricTestRunner.class)
public class DirectProjectionTest {
    private static final String HEAD_UNIT_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBiTCCAS+gAwIBAgIUZzTKh+Luj/ZaK0GUz3/vZWSjoGMwCgYIKoZIzj0EAwIw\n"
            + "GTEXMBUGA1UEAwwOaGVhZCB1bml0IHRlc3QwIBcNMjYxMjE2MDUyMzA1WhgPMjEy\n"
            + "NjExMjIwNTIzMDVaMBkxFzAVBgNVBAMMDmhlYWQgdW5pdCB0ZXN0MFkwEwYHKoZI\n"
            + "zj0CAQYIKoZIzj0DAQcDQgAE7Mwa7DKH3IoVjB/owkirLj1iAcwpoPJzKZQ6DNqs\n"
            + "lzA8P65/q1aKtgXyEbp+xORxRvF9fCm8px9swv7/9cl7daNTMFEwHQYDVR0OBBYE\n"
            + "FGna9A7rbnQQXNl6E30qISa+qINvMB8GA1UdIwQYMBaAFGna9A7rbnQQXNl6E30q\n"
            + "ISa+qINvMA8GA1UdEwEB/wQFMAMBAf8wCgYIKoZIzj0EAwIDSAAwRQIgUO0Q3fgI\n"
            + "aH+WFhzDw01IH+4El/6PMGk8gr2PJotEtIUCIQDZeHn6+QR/4SdCWUJmU6JFNRwi\n"
            + "NCXmPMV26iYGEKOBvw==\n"
            + "-----END CERTIFICATE-----\n";
    private static final String HEAD_UNIT_SHA256 = "846b591929d22d00a548524ba7275457657304fe37b75d36ed146f0a0f231709";

    private static UsbAccessory headUnit(String serial) {
        return new UsbAccessory("Android", "Android Auto", "head unit", "1.0", "", serial);
    }

    private static String state(Context context) {
        return context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).getString("state", "");
    }

    /** Services of earlier tests are stopped but never destroyed: each test starts with no session. */
    @Before
    public void noSession() {
        DirectProjectionService.running = false;
        DirectProjectionService.instance = null;
    }

    /** A head unit's USB attach opens the duo screen's USB connection, which stops at the licence check. */
    @Test
    public void usbAttachConnectsUpToTheLicence() {
        Application app = RuntimeEnvironment.getApplication();
        UsbAccessory accessory = headUnit("1");
        UsbManager usb = app.getSystemService(UsbManager.class);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        Intent attached = new Intent(UsbManager.ACTION_USB_ACCESSORY_ATTACHED).putExtra(UsbManager.EXTRA_ACCESSORY, accessory);
        assertEquals(DirectUsbEntryActivity.class.getName(), app.getPackageManager().resolveActivity(attached, 0).activityInfo.name);
        DirectUsbEntryActivity entry = Robolectric.buildActivity(DirectUsbEntryActivity.class, attached).create().get();
        assertTrue(entry.isFinishing());
        Intent open = shadowOf(entry).getNextStartedActivity();
        assertEquals(DirectDuoActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<DirectDuoActivity> duo = Robolectric.buildActivity(DirectDuoActivity.class, open);
        assertThrows(SecurityException.class, duo::create);
        assertTrue(duo.get().pendingUsb);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The car picked among bonded devices is only saved; its Bluetooth link then starts a wireless session. */
    @Test
    public void pickedCarStartsAWirelessSessionWhenItConnects() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.NEARBY_WIFI_DEVICES);
        app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putBoolean("wireless_enabled", true).apply();
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:AA:BB");
        shadowOf(car).setName("Car");
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        duo.chooseCarButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("00:11:22:33:AA:BB", duo.getPrefs().getString("wireless_car", ""));
        assertEquals(duo.getString(R.string.direct_duo_selected_car, "Car"), duo.chooseCarButton.getText().toString());
        assertNull(shadowOf(app).getNextStartedService());

        // The manifest's DirectWirelessReceiver hears the link: another device starts nothing.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:AA:CC")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DirectProjectionService.class.getName(), start.getComponent().getClassName());
        assertEquals("00:11:22:33:AA:BB", start.getStringExtra("wireless_car"));
    }

    /** Choosing a car first asks for the Bluetooth/Wi-Fi permissions, then to turn Bluetooth on; with no bonded car it offers pairing. */
    @Test
    public void carChoiceNeedsPermissionsBluetoothAndABondedCar() {
        Application app = RuntimeEnvironment.getApplication();
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        duo.chooseCarButton.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(duo).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        duo.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals(duo.getString(R.string.direct_duo_wireless_permission), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(asked.requestedPermissions);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(false);
        duo.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult enable = shadowOf(duo).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(3, enable.requestCode);

        shadowOf(adapter).setEnabled(true);
        duo.onActivityResult(3, Activity.RESULT_OK, null);
        AlertDialog pair = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(duo.getString(R.string.direct_duo_pair_car), shadowOf(pair).getTitle().toString());
        assertEquals("", duo.getPrefs().getString("wireless_car", ""));
    }

    /** A USB start goes through the licence server first; unlicensed, it stops. */
    @Test
    public void sessionStartEndsAtLicenceRefusal() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DirectProjectionService.class)
                .putExtra("accessory", headUnit("1"));
        DirectProjectionService service = Robolectric.buildService(DirectProjectionService.class, start)
                .create().startCommand(0, 1).get();
        service.executor.shutdown();
        assertTrue(service.executor.awaitTermination(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ACCOUNT_REQUIRED", state(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(service.accessory);
        assertNull(service.engine);
    }

    /** A head unit's certificate is refused until the user approves its fingerprint. */
    @Test
    public void headUnitNeedsApproval() throws Exception {
        DirectProjectionService service = Robolectric.buildService(DirectProjectionService.class).create().get();
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(HEAD_UNIT_PEM.getBytes(StandardCharsets.US_ASCII)));
        X509Certificate[] chain = {cert};
        PinnedCertTrustManager unknown = new PinnedCertTrustManager(new HashSet<>(),
                new CertApprovalCallback(service, service.sessionGeneration, 0));
        assertThrows(CertificateException.class, () -> unknown.checkClientTrusted(chain, "ECDHE_ECDSA"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HEAD_UNIT_SHA256, service.getPrefs().getString("pending_head_unit", ""));

        HashSet<String> approved = new HashSet<>();
        approved.add(HEAD_UNIT_SHA256);
        new PinnedCertTrustManager(approved, new CertApprovalCallback(service, service.sessionGeneration, 0))
                .checkClientTrusted(chain, "ECDHE_ECDSA");
        assertThrows(CertificateException.class, () -> unknown.checkServerTrusted(chain, "ECDHE_ECDSA"));
    }

    /** Only the detach of the session's own accessory ends a USB session. */
    @Test
    public void usbDetachEndsOnlyItsSession() {
        DirectProjectionService service = Robolectric.buildService(DirectProjectionService.class).create().get();
        service.accessory = headUnit("1");
        int generation = service.sessionGeneration;
        ActionReceiver receiver = new ActionReceiver(service, 2);

        receiver.onReceive(service, new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra("accessory", headUnit("2")));
        assertEquals(generation, service.sessionGeneration);
        assertFalse(shadowOf(service).isStoppedBySelf());

        receiver.onReceive(service, new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED).putExtra("accessory", headUnit("1")));
        assertEquals(generation + 1, service.sessionGeneration);
        assertEquals("DISCONNECTED", state(service));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The connect and preview paths stop at the licence check; the preview itself waits for video. */
    @Test
    public void previewIsBehindTheLicence() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).get();
        assertThrows(SecurityException.class, duo::openPreview);
        assertNull(shadowOf(duo).getNextStartedActivity());

        DirectDuoPreviewActivity preview = Robolectric.buildActivity(DirectDuoPreviewActivity.class).setup().get();
        assertEquals(View.VISIBLE, preview.waitingView.getVisibility());
        boolean fit = preview.fitMode;
        preview.root.getChildAt(2).performClick();
        assertEquals(!fit, preview.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).getBoolean("preview_fit", fit));
    }

    /** The extras menu opens the account screen (which refuses at the licence check) and the distance link. */
    @Test
    public void extrasMenuOpensAccountAndDistance() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        LinearLayout root = (LinearLayout) ((ScrollView) ((ViewGroup) duo.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((LinearLayout) root.getChildAt(0)).getChildAt(2).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        listener.onMenuItemClick(menu.getMenu().findItem(5));
        Intent account = shadowOf(duo).getNextStartedActivity();
        assertEquals(DirectAccountActivity.class.getName(), account.getComponent().getClassName());
        assertThrows(SecurityException.class, () -> Robolectric.buildActivity(DirectAccountActivity.class, account).create());

        listener.onMenuItemClick(menu.getMenu().findItem(7));
        DirectDistanceActivity distance = Robolectric.buildActivity(DirectDistanceActivity.class, shadowOf(duo).getNextStartedActivity()).setup().get();
        assertEquals(distance.getString(R.string.distance_link_missing), distance.controller.statusText.getText().toString());
    }

    /** Switching the speed bubble on shows at least one pane; Cavi waits for the microphone before it turns on. */
    @Test
    public void speedBubbleShowsAPaneAndCaviWaitsForTheMicrophone() {
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        new DuoActionRunnable(duo, 9).run();
        DirectFeaturesActivity speed = Robolectric.buildActivity(DirectFeaturesActivity.class, shadowOf(duo).getNextStartedActivity()).setup().get();
        assertFalse(speed.paneCheckBoxes[0].isChecked());
        speed.enableSwitch.setChecked(true);
        assertTrue(speed.paneCheckBoxes[0].isChecked());
        assertTrue(speed.getSharedPreferences("carview_launcher_demo", Context.MODE_PRIVATE).getBoolean("speed_bubble_visible_0", false));
        assertTrue(CarViewPrefs.getCarviewPreferences(speed).getBoolean("vietmap_speed_widget_aa", false));

        new DuoActionRunnable(duo, 10).run();
        DirectFeaturesActivity cavi = Robolectric.buildActivity(DirectFeaturesActivity.class, shadowOf(duo).getNextStartedActivity()).setup().get();
        cavi.enableSwitch.setChecked(true);
        assertFalse(cavi.enableSwitch.isChecked());
        assertTrue(cavi.awaitingAudioPermission);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        cavi.onRequestPermissionsResult(21, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(cavi.enableSwitch.isChecked());
        assertTrue(CarViewPrefs.getCarviewPreferences(cavi).getBoolean("voice_assistant_enabled", false));
        assertTrue(CarViewPrefs.getCarviewPreferences(cavi).getBoolean("voice_control_enabled", false));
    }

    /** Box mode's two apps are picked from the app list, kept, and Start opens them side by side. */
    @Test
    public void boxModeStartsBothChosenAppsSideBySide() {
        BoxDuoActivity box = Robolectric.buildActivity(BoxDuoActivity.class).setup().get();
        assertFalse(box.startButton.isEnabled());
        ArrayList<ServiceInfo2> apps = new ArrayList<>();
        apps.add(new ServiceInfo2("Maps", "com.example.maps.Main", new ComponentName("com.example.maps", "com.example.maps.Main")));
        apps.add(new ServiceInfo2("Music", "com.example.music.Main", new ComponentName("com.example.music", "com.example.music.Main")));
        for (int slot = 0; slot < 2; slot++) {
            new DispatchRunnable2(box, apps, slot, 0).run();
            AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(picker).clickOnItem(1 - slot);
        }
        assertTrue(box.startButton.isEnabled());
        assertEquals("com.example.music/com.example.music.Main", CarViewPrefs.getCarviewPreferences(box).getString("box_duo_first", ""));

        box.startButton.performClick();
        // The started intents come back newest first.
        Intent second = shadowOf(box).getNextStartedActivity();
        Intent first = shadowOf(box).getNextStartedActivity();
        assertEquals("com.example.music", first.getComponent().getPackageName());
        assertEquals("com.example.maps", second.getComponent().getPackageName());
        assertTrue((second.getFlags() & Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT) != 0);
        assertTrue(box.isFinishing());
    }

    /** A head unit refused the identity: the connect button opens its preparation, which fails with no identity source set. */
    @Test
    public void identityRequiredOpensPreparationThatFailsWithoutASource() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit().putString("state", "IDENTITY_REQUIRED").apply();
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        assertEquals(3, duo.step);
        assertEquals(duo.getString(R.string.direct_duo_identity_required), duo.statusText.getText().toString());
        duo.primaryButton.performClick();
        Intent prepare = shadowOf(duo).getNextStartedActivity();
        assertTrue(prepare.getBooleanExtra("prepare_compatible_identity", false));
        DirectConnectionSettingsActivity settings = Robolectric.buildActivity(DirectConnectionSettingsActivity.class, prepare).setup().get();
        ProjectionUtils.prepareExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(settings.getString(R.string.direct_duo_identity_failed), settings.statusView.getText().toString());
        assertTrue(settings.prepareButton.isEnabled());
        assertFalse(app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).contains("compatible_identity_alias"));
    }

    /** A prepared compatible identity ends the identity request; the button then goes on to connecting, where the licence refuses. */
    @Test
    public void preparedIdentityEndsTheIdentityRequest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File paired = new File(AutoRestoreState.getInstance(app).context.getNoBackupFilesDir(), "launcher-adb.identity");
        assertTrue(paired.createNewFile());
        app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit()
                .putString("state", "IDENTITY_REQUIRED").putBoolean("guide_complete", true).apply();
        DirectDuoActivity duo = Robolectric.buildActivity(DirectDuoActivity.class).create().get();
        duo.primaryButton.performClick();
        Intent prepare = shadowOf(duo).getNextStartedActivity();

        // The identity source: a certificate and its key over HTTPS on this machine; the phone's key store holds what it installs.
        KeyPair pair = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Name name = new X500Name("CN=identity test");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L), name, pair.getPublic())
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
        KeyStore tls = KeyStore.getInstance("PKCS12");
        tls.load(null);
        tls.setKeyEntry("tls", pair.getPrivate(), new char[0], new Certificate[]{certificate});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(tls, new char[0]);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(tls);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        String[] files = {"certificate.pem", "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certificate.getEncoded()) + "\n-----END CERTIFICATE-----\n",
                "private-key.pem", "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded()) + "\n-----END PRIVATE KEY-----\n"};
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        for (int i = 0; i < files.length; i += 2) {
            byte[] body = files[i + 1].getBytes(StandardCharsets.US_ASCII);
            server.createContext("/" + files[i], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        server.start();
        SSLSocketFactory defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty(CompatibilityIdentity.SOURCE_SETTING, "https://127.0.0.1:" + server.getAddress().getPort());
        Security.addProvider(new Provider("AndroidKeyStore", "1", "the phone's key store") {
            {
                put("KeyStore.AndroidKeyStore", PhoneKeyStore.class.getName());
            }
        });
        try {
            DirectConnectionSettingsActivity settings = Robolectric.buildActivity(DirectConnectionSettingsActivity.class, prepare).setup().get();
            ProjectionUtils.prepareExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(settings.getString(R.string.direct_duo_identity_compatible), settings.statusView.getText().toString());
        } finally {
            Security.removeProvider("AndroidKeyStore");
            System.clearProperty(CompatibilityIdentity.SOURCE_SETTING);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
            server.stop(0);
        }

        duo.updateUi();
        shadowOf(duo.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals(duo.getString(R.string.direct_duo_ready), duo.statusText.getText().toString());
        assertEquals(duo.getString(R.string.direct_duo_connect), duo.primaryButton.getText().toString());
        assertThrows(SecurityException.class, duo.primaryButton::performClick);
        assertTrue(paired.delete());
    }

    /** The phone's Android key store, which Robolectric lacks: entries kept in memory. */
    public static final class PhoneKeyStore extends KeyStoreSpi {
        private final Map<String, KeyStore.PrivateKeyEntry> entries = new HashMap<>();

        @Override public Key engineGetKey(String alias, char[] password) { return entries.containsKey(alias) ? entries.get(alias).getPrivateKey() : null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return entries.containsKey(alias) ? entries.get(alias).getCertificateChain() : null; }
        @Override public Certificate engineGetCertificate(String alias) { return entries.containsKey(alias) ? entries.get(alias).getCertificate() : null; }
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protection) { entries.put(alias, (KeyStore.PrivateKeyEntry) entry); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { entries.put(alias, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain)); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
        @Override public int engineSize() { return entries.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }
}
