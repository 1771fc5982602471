package com.garlalio.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.app.job.JobScheduler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import com.garlalio.licenceserver.LicenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Licence and app integrity. */
@RunWith(RobolectricTestRunner.class)
public class LicenceIntegrityTest {

    // An unsigned build under another name is refused; the name check runs first, so the report
    // waiting for upload carries reason 4, and the integrity upload job is scheduled.
    @Test
    public void integrityCheckRefusesAndRecordsTheReason() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertThrows(SecurityException.class, () -> AppIntegrityChecker.enforceIntegrity(app));
        File[] reports = new File(app.getNoBackupFilesDir(), "integrity-reports").listFiles();
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), "UTF-8"));
        assertEquals(4, report.getInt("reason"));
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(IntegrityReport.JOB_ID));
    }

    // A licensed reply is accepted only with an offline token that the licence server's key signed.
    // The build ships no such key, so even a well-formed token for this email, nonce and account,
    // signed by any other key, is refused and no licence is stored.
    @Test
    public void licensedReplyWithoutServerSignedTokenIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = "a".repeat(64);
        long now = System.currentTimeMillis();
        String claims = new JSONObject().put("sub", id).put("email", "user@example.com").put("nonce", "n-1")
                .put("iat", now).put("nbf", now - 1000).put("exp", now + 3600000).toString();
        String payload = Base64.getUrlEncoder().withoutPadding().encodeToString(claims.getBytes(StandardCharsets.UTF_8));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        KeyPair other = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(other.getPrivate());
        signer.update(payload.getBytes(StandardCharsets.US_ASCII));
        String token = payload + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(signer.sign());
        JSONObject state = new JSONObject().put("state", "signed-in").put("authProvider", "google.com")
                .put("email", "user@example.com").put("licensed", true).put("offlineToken", token);
        JSONObject account = new JSONObject().put("id", id).put("secret", "b".repeat(64));

        GoogleLicenseAuth auth = new GoogleLicenseAuth(app);
        DuoAccountException refused = assertThrows(DuoAccountException.class,
                () -> auth.applySignedInState(state, account, "n-1", GoogleLicenseAuth.sessionEpoch, true));
        assertEquals("verification-failed", refused.detail);
        assertEquals(null, app.getSharedPreferences("protected_core_license", 0).getString("email", null));
    }

    // Activation from just behind the integrity check: the signed-in account's "activate"
    // request reaches the licence stand-in, which refuses with a reason the activity maps to its
    // message; no licence is stored.
    @Test
    public void activationReachesTheLicenceServerWhichRefuses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject account = new JSONObject().put("id", "c".repeat(64)).put("secret", "d".repeat(64))
                .put("authProvider", "google.com").put("email", "user@example.com");
        try (LicenceServer server = new LicenceServer()) {
            System.setProperty("carview.licence.url", server.baseUrl());
            DuoAccountException refused = assertThrows(DuoAccountException.class,
                    () -> GoogleLicenseAuth.callAccountAction(account, "activate", "n-2"));
            assertEquals("google-sign-in-required", refused.detail);
            JSONObject received = new JSONObject(server.requests().get(0));
            assertEquals("activate", received.getString("action"));
            assertEquals("c".repeat(64), received.getString("id"));
            assertEquals("n-2", received.getString("nonce"));
        } finally {
            System.clearProperty("carview.licence.url");
        }
        assertEquals(null, app.getSharedPreferences("protected_core_license", 0).getString("email", null));
    }
}
