/*
 * Signs a user in against a remote licensing endpoint with a Google ID token, keeps the account
 * session in an encrypted store, and caches an offline license receipt that is checked and aged on
 * the device. signIn makes a fresh device secret and posts a "start" request carrying only its
 * SHA-256 challenge. The server then "approve"s it with the ID token as bearer, and the app
 * "activate"s with the secret, storing the result through applySignedInState and grantLicense.
 * processAction reuses the stored id and secret for "status", "activate" or "revoke". A shared
 * sessionEpoch under stateLock is bumped on each sign-in, revoke or expiry, so slower work begun
 * earlier fails with "request-cancelled" before it writes state.
 */
package com.garlalio.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import com.garlalio.youtube.DirectProjectionService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleLicenseAuth {
    /**
     * Default endpoint; postToServer uses the system property "carview.licence.url" in its place
     * when that property is set.
     */
    private static final String API = "https://functions.example/duoAccountGoogle";
    // Incremented whenever the session changes; work started under an older epoch is cancelled.
    public static long sessionEpoch;
    /**
     * Guards sessionEpoch and the session and license store reads and writes made in this class,
     * so an epoch check and the write that follows it happen atomically.
     */
    public static final Object stateLock = new Object();
    /**
     * grantLicense takes this lock before stateLock, so any code holding both must take them in
     * that order or it can deadlock.
     */
    public static final Object signInLock = new Object();
    public final Context context;
    public final EncryptedAccountStore store;

    public GoogleLicenseAuth(Context context) {
        // Keeps the application context, so the long-lived stores and the service stop do not hold
        // on to a caller's Activity.
        this.context = context.getApplicationContext();
        this.store = new EncryptedAccountStore(this.context, "");
    }

    /**
     * Returns the state from the "activate" call. It throws "google-sign-in-required" for a
     * missing or malformed token and "verification-failed" when any server step answers
     * unexpectedly.
     */
    public final JSONObject signIn(String idToken) throws DuoAccountException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        long epoch;
        AppIntegrityChecker.enforceIntegrity(this.context);
        // Rejects an empty token, one longer than 8192 chars, or one holding CR (13) or LF (10),
        // because the token goes into the Authorization header, where a line break would split the
        // header.
        if (idToken == null || idToken.isEmpty() || idToken.length() > 8192 || idToken.indexOf(13) >= 0 || idToken.indexOf(10) >= 0) {
            throw new DuoAccountException("google-sign-in-required");
        }
        // Claims a new epoch before any network call, so a concurrent processAction or an earlier
        // sign-in still holding the old epoch is cancelled when it tries to save.
        synchronized (stateLock) {
            epoch = sessionEpoch + 1;
            sessionEpoch = epoch;
        }
        // The 32 random bytes become a 64-char lowercase hex secret, the form isValidAccount
        // requires. The raw bytes are zeroed in finally even if encoding throws.
        byte[] deviceSecret = new byte[32];
        new SecureRandom().nextBytes(deviceSecret);
        String secret;
        try {
            secret = toHex(deviceSecret);
        } finally {
            Arrays.fill(deviceSecret, (byte) 0);
        }
        // Only the hex SHA-256 of the secret's UTF-8 bytes goes to the server here; the secret
        // itself is sent later by callAccountAction.
        String challenge = toHex(MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8)));
        JSONObject start = postToServer(null, new JSONObject().put("action", "start").put("appId", this.context.getPackageName()).put("deviceUuid", DeviceIds.deviceUuid(this.context)).put("installUuid", DeviceIds.installUuid(this.context)).put("challenge", challenge));
        String accountId = start.optString("id");
        long expires = start.optLong("expiresAtMs");
        long now = System.currentTimeMillis();
        // Requires a pending state, a 64-hex id, and an expiry strictly in the future but at most
        // 600000 ms (10 minutes) ahead. For example, with now=1000, expires=600001 passes and
        // expires=600002 fails.
        if (!"pending".equals(start.optString("state")) || !accountId.matches("[a-f0-9]{64}") || expires <= now || expires > 600000 + now) {
            throw new DuoAccountException("verification-failed");
        }
        JSONObject account = new JSONObject().put("id", accountId).put("secret", secret);
        // The only request carrying the ID token as a bearer; it ties the pending id to the
        // signed-in Google account.
        JSONObject approval = postToServer(idToken, new JSONObject().put("action", "approve").put("id", accountId));
        if (!"approved".equals(approval.optString("state"))) {
            throw new DuoAccountException("verification-failed");
        }
        String nonce = UUID.randomUUID().toString();
        // The nonce sent with activate must reappear in the offline token, which
        // applySignedInState verifies.
        JSONObject state = callAccountAction(account, "activate", nonce);
        // replaceSession is true, so the previous session and its license data are wiped before
        // the new session is saved.
        applySignedInState(state, account, nonce, epoch, true);
        if (Boolean.TRUE.equals(state.opt("licensed"))) {
            // getString cannot miss here, because applySignedInState has already required a
            // well-formed email.
            grantLicense(state.getString("email"), epoch);
        }
        return state;
    }

    /**
     * Handles "revoke" first; apart from that it accepts only "status" and "activate" and throws
     * "invalid-request" for anything else.
     */
    public final JSONObject processAction(String action) throws DuoAccountException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        boolean stopService = false;
        AppIntegrityChecker.enforceIntegrity(this.context);
        long epoch;
        JSONObject account;
        // For revoke, loading, bumping the epoch and wiping local data happen in one lock hold, so
        // no in-flight request can save a session after the wipe.
        synchronized (stateLock) {
            account = this.store.loadSession();
            if ("revoke".equals(action)) {
                sessionEpoch++;
                clearAccount(account);
            }
            epoch = sessionEpoch;
        }
        // Local state is already gone. The server revoke is best effort with its errors swallowed,
        // and the answer is always signed-out.
        if ("revoke".equals(action)) {
            stopProjectionService();
            if (isValidAccount(account)) {
                try {
                    callAccountAction(account, "revoke", null);
                } catch (Exception ignored) {
                }
            }
            return new JSONObject().put("state", "signed-out");
        }
        if (!"status".equals(action) && !"activate".equals(action)) {
            throw new DuoAccountException("invalid-request");
        }
        // Without stored credentials, status or activate answers signed-out with no network call.
        if (!isValidAccount(account)) {
            return new JSONObject().put("state", "signed-out");
        }
        String nonce = UUID.randomUUID().toString();
        JSONObject result;
        try {
            result = callAccountAction(account, action, nonce);
        } catch (DuoAccountException error) {
            // Only these two details end the session, while network or server errors keep it. The
            // epoch check stops this from wiping a session that a newer sign-in saved meanwhile.
            if ("session-expired".equals(error.detail) || "google-sign-in-required".equals(error.detail)) {
                synchronized (stateLock) {
                    if (sessionEpoch == epoch) {
                        sessionEpoch++;
                        clearAccount(account);
                        stopService = true;
                    }
                }
                // The service is stopped after the lock is released.
                if (stopService) {
                    stopProjectionService();
                }
            }
            throw error;
        }
        // replaceSession is false here, so the stored session is overwritten in place; a stale
        // epoch raises "request-cancelled".
        applySignedInState(result, account, nonce, epoch, false);
        if (Boolean.TRUE.equals(result.opt("licensed"))) {
            grantLicense(result.getString("email"), epoch);
        }
        return result;
    }

    /**
     * Returns "" when there is no valid session or when loading throws.
     */
    public final String getEmail() {
        synchronized (stateLock) {
            try {
                JSONObject account = this.store.loadSession();
                return isValidAccount(account) ? account.optString("email") : "";
            } catch (Exception error) {
                return "";
            }
        }
    }

    /**
     * True only when the cached receipt still verifies and LicenseStorage matches the protected
     * core; any exception gives false.
     */
    public final boolean hasValidLicense() {
        AppIntegrityChecker.enforceIntegrity(this.context);
        synchronized (stateLock) {
            try {
                JSONObject account = this.store.loadSession();
                if (!verifyCachedReceipt(account)) {
                    return false;
                }
                return new LicenseStorage(this.context, 0).matches(ProtectedCore.loadProtectedCore(this.context));
            } catch (Exception error) {
                return false;
            }
        }
    }

    /**
     * Re-grants the license from the cached receipt with no network call, and returns false if the
     * receipt fails. Note that verifyCachedReceipt also rewrites the receipt's age.
     */
    public final boolean renewLicense() throws DuoAccountException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String email;
        long epoch;
        synchronized (stateLock) {
            JSONObject account = this.store.loadSession();
            if (!verifyCachedReceipt(account)) {
                return false;
            }
            email = account.getString("email");
            // Captured under the lock, so a sign-out between here and grantLicense cancels the
            // grant.
            epoch = sessionEpoch;
        }
        grantLicense(email, epoch);
        return true;
    }

    public final void applySignedInState(JSONObject state, JSONObject credentials, String nonce, long epoch, boolean replaceSession) throws DuoAccountException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        String email = state.optString("email");
        if (!"signed-in".equals(state.optString("state")) || !"google.com".equals(state.optString("authProvider")) || !email.equals(email.trim().toLowerCase(Locale.ROOT)) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            throw new DuoAccountException("verification-failed");
        }
        // The toString round trip builds a separate object, so adding email and provider leaves
        // the caller's credentials unchanged.
        JSONObject safeState = new JSONObject(credentials.toString()).put("email", email).put("authProvider", "google.com");
        boolean licensed = Boolean.TRUE.equals(state.opt("licensed"));
        String offlineToken = state.optString("offlineToken");
        if (licensed) {
            Context context = this.context;
            String accountId = safeState.getString("id");
            // A licensed answer must carry an offline token that verifies for the current time and
            // this nonce and also matches the account id. This runs before the lock, so a failure
            // changes no stored state.
            if (AuthUserState.create(context, email).verify(System.currentTimeMillis(), offlineToken, nonce) == null || !MediaStoreWriter.tokenMatches(offlineToken, accountId)) {
                throw new DuoAccountException("verification-failed");
            }
        }
        boolean resetProjection = false;
        try {
            synchronized (stateLock) {
                // Aborts if a sign-in, revoke or expiry moved the epoch since this request
                // started.
                if (epoch != sessionEpoch) {
                    throw new DuoAccountException("request-cancelled");
                }
                if (replaceSession) {
                    clearAccount(this.store.loadSession());
                    resetProjection = true;
                }
                EncryptedAccountStore accountStore = EncryptedAccountStore.createLicenseStore(this.context, email);
                // If licensed, the token is stored, and the per-email store is cleared if storing
                // fails. If not licensed, both license stores are wiped and projection is stopped.
                if (licensed) {
                    if (!accountStore.storeLicense(this.context, offlineToken, nonce)) {
                        accountStore.clear();
                        throw new DuoAccountException("verification-failed");
                    }
                } else {
                    accountStore.clear();
                    new LicenseStorage(this.context, 0).clear();
                    resetProjection = true;
                }
                // The session is saved last, only after the license data agrees with it.
                this.store.saveSession(safeState);
            }
        } finally {
            // Runs in finally, so projection stops even when an exception follows the clearing.
            if (resetProjection) {
                stopProjectionService();
            }
        }
    }

    /**
     * Returns true only when the receipt decrypts, passes the clock checks, is rewritten with its
     * new age, and the stored token matches the account id. Any failure clears the per-email
     * license store.
     */
    public final boolean verifyCachedReceipt(JSONObject accountState) {
        Context context = this.context;
        if (isValidAccount(accountState) && !accountState.optString("email").isEmpty()) {
            EncryptedAccountStore accountStore = EncryptedAccountStore.createLicenseStore(context, accountState.optString("email"));
            long now = System.currentTimeMillis();
            long elapsed = SystemClock.elapsedRealtime();
            // -1 when the setting is absent, which fails the bootCount check below.
            int bootCount = Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
            boolean receiptValid = false;
            // Locks the store object, so the read, check and rewrite of the receipt are not
            // interleaved with another caller.
            synchronized (accountStore) {
                try {
                    String receipt = ((SharedPreferences) accountStore.primary).getString("receipt", "");
                    if (receipt != null && !receipt.isEmpty()) {
                        // Oversized or malformed receipts throw and land in the catch that clears
                        // the store. split with -1 keeps trailing empties, so "a." counts as two
                        // parts.
                        if (receipt.length() > 4096) {
                            throw new SecurityException("Invalid receipt");
                        }
                        String[] parts = receipt.split("\\.", -1);
                        if (parts.length != 2) {
                            throw new SecurityException("Invalid receipt");
                        }
                        // The receipt is "iv.ciphertext", AES-GCM encrypted with the store's key.
                        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                        cipher.init(Cipher.DECRYPT_MODE, accountStore.getReceiptKey(false), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
                        // The store's secondary bytes are authenticated data, so a receipt from
                        // another store or a changed ciphertext fails in doFinal and is cleared by
                        // the catch.
                        cipher.updateAAD((byte[]) accountStore.secondary);
                        JSONObject payload = new JSONObject(new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8));
                        long wall = payload.getLong("wall");
                        long savedElapsed = payload.getLong("elapsed");
                        int savedBoot = payload.getInt("boot");
                        long age = payload.getLong("age");
                        LicenseInfo token = ((AuthUserState) accountStore.context).verify(now, payload.getString("token"), null);
                        // Clears on a failed token, a boot count that went backwards, an age
                        // outside [0, 1 day), a wall clock more than 120000 ms behind the saved
                        // wall time, or an elapsed time that went backwards within one boot.
                        if (token == null || now <= 0L || elapsed < 0L || bootCount < 0 || wall <= 0L
                                || savedElapsed < 0L || savedBoot < 0 || bootCount < savedBoot || age < 0L || age >= 86400000L
                                || now < wall - 120000L || bootCount == savedBoot && elapsed < savedElapsed) {
                            accountStore.clear();
                        } else {
                            // Time passed since the receipt was last written, using the monotonic clock when still in the same boot.
                            long wallDelta = Math.max(0L, now - wall);
                            // Within one boot, winding the wall clock back cannot shrink the
                            // count. For example, a 10 s wall delta with a 60 s elapsed delta
                            // counts 60 s; after a reboot, only the wall delta is used.
                            long passed = bootCount == savedBoot ? Math.max(wallDelta, elapsed - savedElapsed) : wallDelta;
                            // The lifetime is the smaller of one day and the token's window. For
                            // example, with a 12 h window, age 11 h and 2 h passed, 2 h >=
                            // 12h-11h, so the receipt is cleared.
                            if (passed >= Math.min(86400000L, token.validUntil - token.validFrom) - age) {
                                accountStore.clear();
                            } else {
                                // Keeping the larger wall time means a clock set backwards does
                                // not move the reference point back.
                                payload.put("age", age + passed).put("wall", Math.max(now, wall))
                                        .put("elapsed", elapsed).put("boot", bootCount);
                                receiptValid = accountStore.writeReceipt(payload);
                            }
                        }
                    }
                } catch (Exception error) {
                    accountStore.clear();
                }
            }
            // The token is reloaded against the current time, and it must still belong to this
            // account id.
            if (receiptValid && MediaStoreWriter.tokenMatches(accountStore.loadLicenseToken(System.currentTimeMillis()), accountState.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the epoch under both locks, then saves the license and loads the projection factory
     * while still holding signInLock, so two grants cannot run at once.
     */
    public final void grantLicense(String email, long epoch) throws DuoAccountException, IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        synchronized (signInLock) {
            synchronized (stateLock) {
                if (epoch != sessionEpoch) {
                    throw new DuoAccountException("request-cancelled");
                }
            }
            new LicenseStorage(this.context, 0).save(email, new LongMatchSupplier(epoch));
            ProjectionFactoryLoader.getFactory(this.context);
        }
    }

    public static JSONObject callAccountAction(JSONObject account, String action, String identityNonce) throws DuoAccountException, IOException, JSONException {
        // Authenticates with the stored id and secret in the body, with no bearer token. The nonce
        // is added only when given, and revoke passes null.
        JSONObject body = new JSONObject().put("action", action).put("id", account.getString("id")).put("secret", account.getString("secret"));
        if (identityNonce != null) {
            body.put("nonce", identityNonce);
        }
        return postToServer(null, body);
    }

    public static boolean isValidAccount(JSONObject account) {
        // optString yields "" for missing keys, so a missing field fails the regex instead of
        // throwing.
        return "google.com".equals(account.optString("authProvider")) && account.optString("id").matches("[a-f0-9]{64}") && account.optString("secret").matches("[a-f0-9]{64}");
    }

    public static JSONObject postToServer(String idToken, JSONObject payload) throws DuoAccountException, IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("carview.licence.url", API)).openConnection();
        JSONObject result;
        try {
            // Redirects are not followed, so the POST body and any Authorization header are sent
            // only to the configured URL. Connect and read time out after 5 s and 8 s.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(8000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            if (idToken != null) {
                connection.setRequestProperty("Authorization", "Bearer ".concat(idToken));
            }
            byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
            // Sends an exact Content-Length and streams the body without buffering.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            int code = connection.getResponseCode();
            // A 404 maps to "not-configured" before any body is read.
            if (code == 404) {
                throw new DuoAccountException("not-configured");
            }
            // A non-2xx reply is read from the error stream; its JSON "error" field becomes the
            // exception detail, defaulting to "server-unavailable". A non-JSON body raises
            // JSONException instead.
            InputStream input = code < 200 || code >= 300 ? connection.getErrorStream() : connection.getInputStream();
            if (input == null) {
                throw new IOException("empty-response");
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            try (InputStream stream = input) {
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = stream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    // Refuse responses larger than 64 KiB.
                    if (response.size() + read > 65536) {
                        throw new IOException("response-limit");
                    }
                    response.write(buffer, 0, read);
                }
            }
            result = new JSONObject(response.toString("UTF-8"));
            if (code < 200 || code >= 300) {
                throw new DuoAccountException(result.optString("error", "server-unavailable"));
            }
        } finally {
            // Releases the connection on every path, including thrown exceptions.
            connection.disconnect();
        }
        return result;
    }

    public final void clearAccount(JSONObject accountState) {
        new LicenseStorage(this.context, 0).clear();
        String email = accountState.optString("email");
        // The per-email store is cleared only when the given state has an email; the shared
        // LicenseStorage and the session store are always cleared.
        if (!email.isEmpty()) {
            EncryptedAccountStore.createLicenseStore(this.context, email).clear();
        }
        this.store.clear();
    }

    public static String toHex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        byte[] arr = data;
        int length = arr.length;
        int offset = 0;
        while (offset < length) {
            byte b = arr[offset];
            // Masking with 255 maps the signed byte to 0..255 before formatting as two lowercase
            // digits; for example, -1 becomes "ff" and 10 becomes "0a".
            hex.append(String.format(Locale.ROOT, "%02x", new Object[]{Integer.valueOf(b & 255)}));
            offset++;
        }
        return hex.toString();
    }

    public final void stopProjectionService() {
        this.context.stopService(new Intent(this.context, DirectProjectionService.class));
    }
}
