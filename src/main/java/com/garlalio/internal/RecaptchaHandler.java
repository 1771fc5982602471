/*
 * Packs several unrelated roles into one class: a reCAPTCHA site-key continuation (kind 0), HPKE
 * KEM ID lookup (kind 3 and others), AES-CMAC computation (kind 8), a primitive constructor
 * registry (kind 6) and a SharedPreferences keyset writer (kind 5). Apart from getHpkeKemId, no
 * method looks at kind. Each method casts first and second to the types its role stores, so
 * calling it on the wrong kind throws ClassCastException.
 */
package com.garlalio.internal;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.Recaptcha;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.auth.FirebaseAuth;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// Multi-purpose holder: "kind" selects the role, "first" and "second" hold that role's state.
public final class RecaptchaHandler implements Continuation, CipherStep {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Kind 3 stores the curve in first and the KDF in second, the reverse of the parameter order.
     */
    public RecaptchaHandler(NamedVariant kdf, CurveType curveType) {
        this.kind = 3;
        this.second = kdf;
        this.first = curveType;
    }

    public RecaptchaHandler(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Kind 0 keeps the tenant in first and the client in second; a null client throws
     * NullPointerException before either field is set.
     */
    public RecaptchaHandler(FirebaseAuth.TokenVerifier client, String tenant) {
        this.kind = 0;
        this.first = tenant;
        Objects.requireNonNull(client);
        this.second = client;
    }

    /**
     * Kind 4 tries to create a key pair. If that throws GeneralSecurityException, it stores a
     * KeyParamsFactory of kind 12 in second instead, so second's type depends on the outcome.
     */
    public RecaptchaHandler(NamedVariant kdf) {
        this.kind = 4;
        this.first = kdf;
        Object kp;
        try {
            kp = AuthCallback.createKeyPair();
        } catch (GeneralSecurityException ex) {
            kp = new KeyParamsFactory(12);
        }
        this.second = kp;
    }

    /**
     * Kind 8 refuses to construct when the FIPS check fails, reporting through ErrorThrower; the
     * throw null after it is reached only if that helper returns.
     */
    public RecaptchaHandler(byte[] key, Provider provider) {
        this.kind = 8;
        if (!Futures.isFipsCompliant(1)) {
            ErrorThrower.throwSecurityError(
                    "Cannot use AES-CMAC in FIPS-mode, as BoringCrypto module is not available");
            throw null;
        }
        // The raw bytes become an AES key spec with no length check here, so an unsupported size
        // shows up when the Mac is initialised.
        SecretKeySpec aesKey = new SecretKeySpec(key, "AES");
        this.second = provider;
        this.first = aesKey;
    }

    /**
     * Kind 6 starts with two empty maps. The snapshot constructor below copies the snapshot's maps
     * into new HashMaps, so later registrations do not change the snapshot's maps.
     */
    public RecaptchaHandler() {
        this.kind = 6;
        this.first = new HashMap<Object, Object>();
        this.second = new HashMap<Object, Object>();
    }

    public RecaptchaHandler(MapSnapshot copy) {
        this.kind = 6;
        this.first = new HashMap<Object, Object>(copy.primary);
        this.second = new HashMap<Object, Object>(copy.secondary);
    }

    /**
     * Kind 5 stores the keyset name and an editor for the named preferences file, or for the
     * default preferences when prefsFile is null. A null keysetName is rejected before any
     * preferences are opened.
     */
    public RecaptchaHandler(Context context, String keysetName, String prefsFile) {
        this.kind = 5;
        if (keysetName == null) {
            ThrowingDispatcher.throwIllegalArgument("keysetName cannot be null");
            throw null;
        }
        this.first = keysetName;
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = prefsFile == null
                ? PreferenceManager.getDefaultSharedPreferences(appContext)
                : appContext.getSharedPreferences(prefsFile, 0);
        this.second = prefs.edit();
    }

    /**
     * The choice depends only on the ordinal: 0, 1 and 2 give HmacSha256 with P-256, HmacSha384
     * with P-384 and HmacSha512 with P-521. Reordering CurveType changes which pair an input gets.
     */
    public static RecaptchaHandler forCurve(CurveType curve2) throws GeneralSecurityException {
        switch (curve2.ordinal()) {
            case 0:
                return new RecaptchaHandler(new NamedVariant("HmacSha256", 7),
                        CurveType.NIST_P256);
            case 1:
                return new RecaptchaHandler(new NamedVariant("HmacSha384", 7),
                        CurveType.NIST_P384);
            case 2:
                return new RecaptchaHandler(new NamedVariant("HmacSha512", 7),
                        CurveType.NIST_P521);
            default:
                throw new GeneralSecurityException("invalid curve type: "
                        + curve2);
        }
    }

    @Override
    public byte[] transform(int outputLength, byte[] input)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException {
        // Output is capped at 16 bytes, the AES-CMAC tag size. Shorter requests keep the leading
        // bytes, e.g. outputLength 8 keeps tag bytes 0 to 7. A negative length makes Arrays.copyOf
        // throw NegativeArraySizeException.
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength must not be larger than 16");
        }
        // A new Mac is created and keyed on each call, so no Mac state carries over between calls.
        Mac cmac = Mac.getInstance("AESCMAC", (Provider) second);
        cmac.init((SecretKeySpec) first);
        byte[] result = cmac.doFinal(input);
        if (outputLength == result.length) {
            return result;
        }
        return Arrays.copyOf(result, outputLength);
    }

    public Object getPrimitive(ProtoField key) throws GeneralSecurityException {
        EncryptedAccountStore keyManager = (EncryptedAccountStore) first;
        Class<?> primitive = ((TypedFactory) second).type;
        ObjectEquality k = key.key;
        // Constructors are looked up by the pair of the key's runtime class and the requested
        // primitive class.
        PrimitiveKey openMapKey = new PrimitiveKey(k.getClass(), primitive);
        KeyManagerWrapper keyManagerWrapper = (KeyManagerWrapper) ((Map) keyManager.primary).get(openMapKey);
        if (keyManagerWrapper == null) {
            throw new GeneralSecurityException(
                    "No PrimitiveConstructor registered for key class "
                            + k.getClass().getName() + " and primitive "
                            + primitive.getName());
        }
        return keyManagerWrapper.converter.toPrimitive(k);
    }

    public void registerPrimitive(KeyManagerWrapper keyManagerWrapped) throws GeneralSecurityException {
        if (keyManagerWrapped != null) {
            PrimitiveKey typePair =
                    new PrimitiveKey(keyManagerWrapped.keyClass, keyManagerWrapped.primitiveClass);
            HashMap primitives = (HashMap) first;
            // Registering an equal constructor again, checked in both directions, does nothing. A
            // non-equal one for the same pair throws, so the first registration stays.
            if (primitives.containsKey(typePair)) {
                KeyManagerWrapper existingPrimitives = (KeyManagerWrapper) primitives.get(typePair);
                if (existingPrimitives.equals(keyManagerWrapped)
                        && keyManagerWrapped.equals(existingPrimitives)) {
                    return;
                }
                throw new GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: "
                        + typePair);
            }
            primitives.put(typePair, keyManagerWrapped);
            return;
        }
        // A null constructor is reported through ErrorThrower.throwNullPointer instead of being
        // stored.
        ErrorThrower.throwNullPointer("primitive constructor must be non-null");
    }

    @Override
    public Object then(Task task) {
        // A failed lookup becomes a MalformedDataException with the same message; the exception
        // and its message must be non-null or checkNotNull throws NullPointerException.
        if (!task.isSuccessful()) {
            Exception e = task.getException();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(e);
            String message = e.getMessage();
            com.google.android.gms.common.internal.Preconditions.checkNotNull(message);
            return Tasks.forException(new MalformedDataException(message));
        }
        String siteKey = ((ProviderInfo) task.getResult()).siteKey;
        // A missing or empty site key fails the task with an error naming the tenant held in
        // first.
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(
                    new MalformedDataException(
                            "No Recaptcha Enterprise siteKey configured for tenant/project "
                                    + ((String) first)));
        }

        // The site key is a '/'-separated name of four parts; the last part is the key itself.
        java.util.function.Predicate<Character> charMatcher = c -> c == '/';
        AuthCallback matcher = new AuthCallback(charMatcher, 23);
        List<String> parts = new DetailInfo(matcher, 18).split(siteKey);
        // Any part count other than four yields null, which fails the task below; e.g. a name that
        // splits into a, b, c and k yields k, while one with three parts is rejected.
        String siteKeyName = parts.size() != 4 ? null : parts.get(3);

        if (siteKeyName == null || siteKeyName.isEmpty()) {
            return Tasks.forException(
                    new Exception("Invalid siteKey format " + siteKey));
        }

        if (Log.isLoggable("RecaptchaHandler", 4)) {
            "Successfully obtained site key for tenant ".concat(String.valueOf((String) this.first));
        }

        FirebaseAuth.TokenVerifier client = (FirebaseAuth.TokenVerifier) this.second;
        AuthAppHandle app = client.authHandle;
        app.ensureActive();
        Application appContext = (Application) app.application;
        Task<RecaptchaTasksClient> clientTask = Recaptcha.fetchTaskClient(appContext, siteKeyName);
        String tenant = (String) this.first;
        // The result and the client task are stored under client.lock, so readers
        // holding it see them updated together.
        synchronized (client.lock) {
            client.lastResult = (ProviderInfo) task.getResult();
            client.tasks.put(tenant, clientTask);
        }
        // The client task, not the site key, is this continuation's return value.
        return clientTask;
    }

    public byte[] getHpkeKemId() {
        // Kind 3 decides from the curve. Every other kind treats first as a NamedVariant and accepts
        // only the expected KDF ID.
        switch (this.kind) {
            case 3: {
                // Ordinals 0 to 2 give the P-256, P-384 and P-521 KEM IDs. Any other curve is
                // reported through ErrorThrower, and the null return is reached only if that
                // helper returns.
                switch (((CurveType) first).ordinal()) {
                    case 0:
                        return HpkeConstants.KEM_P256_ID;
                    case 1:
                        return HpkeConstants.KEM_P384_ID;
                    case 2:
                        return HpkeConstants.KEM_P521_ID;
                    default:
                        ErrorThrower.throwSecurityError("Could not determine HPKE KEM ID");
                        return null;
                }
            }
            default: {
                if (Arrays.equals(((NamedVariant) first).getKdfId(),
                        HpkeConstants.EXPECTED_KDF_ID)) {
                    return HpkeConstants.KEM_ID;
                }
                ErrorThrower.throwSecurityError("Could not determine HPKE KEM ID");
                return null;
            }
        }
    }

    public void saveKeyset(SourceListProto keysetHandle) {
        // commit writes synchronously and returns whether the write succeeded. A false result is
        // reported through ThrowingDispatcher.throwIoExceptionMessage.
        String value = ParcelWriter.encode(keysetHandle.toByteArray());
        if (((SharedPreferences.Editor) second).putString((String) first, value).commit()) {
            return;
        }
        ThrowingDispatcher.throwIoExceptionMessage("Failed to write to SharedPreferences");
    }
}
