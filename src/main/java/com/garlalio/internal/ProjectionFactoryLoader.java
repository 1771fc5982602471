/*
 * Loads the engine factory from an encrypted dex stored by ProtectedCore and keeps the result in
 * two static fields. It first checks activation through LicenseStorage, then returns the cached
 * factory when the module id is unchanged. Otherwise it decrypts the blob with an AES-GCM key from
 * the Android Keystore and checks the digest and dex header. It loads the class from memory with
 * InMemoryDexClassLoader and caches the new factory. getFactory is synchronized, so only one load
 * runs at a time.
 */
package com.garlalio.internal;

import android.content.Context;

import com.garlalio.duo.api.ProjectionEngine;

import dalvik.system.InMemoryDexClassLoader;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;

public abstract class ProjectionFactoryLoader {
    /**
     * Cached factory; it is set together with activeKey only after a load passes every check.
     */
    public static ProjectionEngine.Factory factory;
    /**
     * moduleId of the core that produced the cached factory.
     */
    public static String activeKey;

    public static ProjectionEngine.Factory loadFactory(Context context, LicenseStorage store) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        Context applicationContext = context.getApplicationContext();
        ProtectedCore core = ProtectedCore.loadProtectedCore(applicationContext);
        String key = core.moduleId;
        // Activation is checked before the cache, so a cached factory is not returned when
        // activation is missing; the caller gets null.
        if (!store.isActivated(core)) {
            ErrorReporter.report("Protected core activation required");
            return null;
        }
        // The cache hits only for the same moduleId with a factory already loaded.
        if (key.equals(activeKey) && factory != null) {
            return factory;
        }
        byte[] secret = core.loadCoreBytes(applicationContext);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Checked again after the blob is read, so a core that is no longer activated is refused
        // before any key is fetched.
        if (!store.isActivated(core)) {
            ErrorReporter.report("Protected core activation required");
            return null;
        }
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore is loaded with a null parameter instead of a stream.
        keyStore.load(null);
        // Each module has its own key under keyAliasPrefix plus moduleId; getKey returns null when
        // the alias does not exist.
        SecretKey aesKey = (SecretKey) keyStore.getKey((String) store.keyAliasPrefix + key, null);
        // the first 12 bytes of the blob are the GCM nonce
        cipher.init(
                Cipher.DECRYPT_MODE,
                aesKey,
                new GCMParameterSpec(128, secret, 0, 12)
        );
        // The AAD must match the data used at encryption, or doFinal fails tag verification with
        // an AEADBadTagException.
        cipher.updateAAD(core.aad.getBytes(StandardCharsets.UTF_8));
        // Decrypts everything after the 12-byte nonce, including the 16-byte tag; a 1000-byte blob
        // yields 1000 - 12 - 16 = 972 plaintext bytes.
        byte[] plain = cipher.doFinal(secret, 12, secret.length - 12);
        // The finally block wipes the plaintext whether the checks pass or throw.
        try {
            // the decrypted payload must match its digest and start with the "dex\n" magic
            if (!core.plaintextSha256.equals(ProtectedCore.sha256Hex(plain)) || plain.length < 112 || plain[0] != 100 || plain[1] != 101 || plain[2] != 120 || plain[3] != 10) {
                throw new IOException("Protected core integrity rejected");
            }
            // The loader gets a read-only view of a separate direct copy, so wiping plain
            // afterwards does not touch those bytes.
            ByteBuffer dex = ByteBuffer.allocateDirect(plain.length);
            dex.put(plain).flip();
            // Using the API's class loader as parent means ProjectionEngine resolves to the same
            // class on both sides, which the instanceof check below depends on.
            InMemoryDexClassLoader coreLoader = new InMemoryDexClassLoader(dex.asReadOnlyBuffer(), ProjectionEngine.class.getClassLoader());
            // Initializes the class and creates it through its public no-argument constructor.
            Object coreFactory = Class.forName("com.garlalio.duo.core.ProjectionFactory", true, coreLoader).getConstructor().newInstance();
            if (!(coreFactory instanceof ProjectionEngine.Factory)) {
                throw new IOException("Protected core API rejected");
            }
            factory = (ProjectionEngine.Factory) coreFactory;
            activeKey = key;
            return factory;
        } finally {
            Arrays.fill(plain, (byte) 0);
        }
    }

    public static synchronized ProjectionEngine.Factory getFactory(Context context) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Each call builds a new LicenseStorage; the synchronized modifier keeps concurrent
        // callers from loading at the same time or racing on the static cache.
        return loadFactory(context, new LicenseStorage(context, 0));
    }
}
