package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;

import com.garlalio.internal.ActionReceiver;
import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.CertApprovalCallback;
import com.garlalio.internal.CompatibilityIdentity;
import com.garlalio.internal.DispatchRunnable2;
import com.garlalio.internal.PinnedCertTrustManager;
import com.garlalio.internal.ProjectionUtils;
import com.garlalio.internal.ServiceInfo2;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Direct projection: session start behind the licence, head-unit trust, USB detach, preview, compatible identity, box mode apps. */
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

    /** Jobs 34/35: a USB start goes through the licence server first; unlicensed, it stops. */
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

    /** Job 38: the connect and preview paths stop at the licence check; the preview itself waits for video. */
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

    /** Job 43: box mode's two apps are picked from the app list, kept, and Start opens them side by side. */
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

    /** Job 37: with no identity source set, preparing a compatible identity contacts nothing and reports failure. */
    @Test
    public void compatibleIdentityWithoutASourceFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> result = new AtomicReference<>();
        CompatibilityIdentity.prepareIdentity(app, result::set);
        ProjectionUtils.prepareExecutor.submit(() -> { }).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, result.get());
        assertFalse(app.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).contains("compatible_identity_alias"));
    }
}
