package com.garlalio.internal;

import android.content.Context;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.lang.reflect.Array;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Setup work of direct projection: the phone identity that head units see, and the core. */
public final class ProjectionUtils {
    public static final String IMPORTED_ALIAS = "duo_identity_imported";
    public static final ExecutorService prepareExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory(6));
    /** The first base context the projection screens were attached to. */
    public static volatile Context attached;

    private ProjectionUtils() {
    }

    public static void attach(Context base) {
        if (attached == null) {
            attached = base;
        }
    }

    /**
     * Loads the protected core ahead of a session when the licence has unlocked it, so the first
     * connection does not wait for the decryption. A refusal leaves nothing behind.
     */
    public static void prepare(Context context) {
        Context app = context.getApplicationContext();
        prepareExecutor.execute(() -> {
            try {
                if (new GoogleLicenseAuth(app).hasValidLicense()) {
                    ProjectionFactoryLoader.getFactory(app);
                }
            } catch (Exception ignored) {
            }
        });
    }

    /**
     * Imports a PKCS#12 phone identity (its first key and chain) into the Android key store and
     * makes it the identity that sessions present.
     */
    public static void importPhoneIdentity(Context context, InputStream stream, char[] password) throws IOException, GeneralSecurityException {
        KeyStore file = KeyStore.getInstance("PKCS12");
        file.load(stream, password);
        for (String alias : Collections.list(file.aliases())) {
            Key key = file.getKey(alias, password);
            Certificate[] chain = file.getCertificateChain(alias);
            if (key instanceof PrivateKey && chain != null && chain.length > 0) {
                KeyStore store = KeyStore.getInstance("AndroidKeyStore");
                store.load(null);
                store.setEntry(IMPORTED_ALIAS, new KeyStore.PrivateKeyEntry((PrivateKey) key, chain), null);
                context.getSharedPreferences("duo_direct", Context.MODE_PRIVATE).edit()
                        .putString("identity_alias", IMPORTED_ALIAS).remove("identity_manual_default").apply();
                return;
            }
        }
        throw new IOException("No private key in the identity file");
    }

    /**
     * The system context of the shell process that the display helper runs in (app_process has no
     * application); the platform's activity thread is made for it on first use.
     */
    public static Context getShellContext() {
        try {
            if (Looper.getMainLooper() == null) {
                Looper.prepareMainLooper();
            }
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("systemMain").invoke(null);
            return (Context) threadClass.getMethod("getSystemContext").invoke(thread);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No shell context", e);
        }
    }

    /** Collection.toArray(T[]): into dest when it fits (null after the last element), else a new array. */
    public static Object[] toTypedArray(Collection collection, Object[] dest) {
        int size = collection.size();
        Object[] out = dest.length >= size ? dest
                : (Object[]) Array.newInstance(dest.getClass().getComponentType(), size);
        Iterator it = collection.iterator();
        for (int i = 0; i < size; i++) {
            out[i] = it.next();
        }
        if (out.length > size) {
            out[size] = null;
        }
        return out;
    }
}
