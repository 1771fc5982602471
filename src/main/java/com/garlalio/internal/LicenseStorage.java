package com.garlalio.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;

/**
 * Kinds: 0 the licence store of the protected core (which module the signed-in licence activated),
 * 12 retries a token request with a reCAPTCHA token when the plain request failed, 13 retries a
 * request once with a fresh reCAPTCHA token, 14 relays the offline recognizer's results to the
 * voice callbacks, 7 holds the callbacks of a value picker.
 */
public final class LicenseStorage implements Continuation<Object, Task<Object>>, RecognitionCallback {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object keyAliasPrefix;

    public LicenseStorage(Context context, int kind) {
        this(kind, context.getApplicationContext().getSharedPreferences("protected_core_license", Context.MODE_PRIVATE),
                context.getApplicationContext(), null, null);
    }

    public LicenseStorage(TextView preview, Consumer previewAction, Consumer commitAction, Runnable doneAction, int kind) {
        this(kind, preview, previewAction, commitAction, doneAction);
    }

    public LicenseStorage(ActiveGuard guard, Consumer onPartialText, Consumer onResult, Runnable onError) {
        this(14, guard, onPartialText, onResult, onError);
    }

    public LicenseStorage(String email, FirebaseAuth.TokenVerifier verifier, RecaptchaAction action, Continuation tokenContinuation) {
        this(13, email, verifier, action, tokenContinuation);
    }

    public LicenseStorage(RecaptchaAction action, FirebaseAuth auth, String email, Continuation tokenContinuation, int kind) {
        this(kind, action, auth, email, tokenContinuation);
    }

    private LicenseStorage(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.keyAliasPrefix = "protected_core_";
    }

    /** True when the stored licence activated this core's module. */
    public boolean matches(ProtectedCore core) {
        SharedPreferences prefs = (SharedPreferences) first;
        return prefs.getString("email", null) != null && core.moduleId.equals(prefs.getString("module", null));
    }

    public boolean isActivated(ProtectedCore core) {
        return matches(core);
    }

    /** Stores the licence for the installed core, unless the sign-in it belongs to is no longer current. */
    public void save(String email, BooleanSupplier stillCurrent) throws IOException, JSONException {
        ProtectedCore core = ProtectedCore.loadProtectedCore((Context) second);
        if (stillCurrent.getAsBoolean()) {
            ((SharedPreferences) first).edit().putString("email", email).putString("module", core.moduleId).commit();
        }
    }

    public void clear() {
        ((SharedPreferences) first).edit().clear().commit();
    }

    // Kind 20 builds HMAC parameters; kind 15 builds an AES-CTR-HMAC AEAD key.
    public Integer keySize;
    public Integer tagSize;
    public HashAlgorithm2 hashType;
    public HmacVariant outputPrefixType = HmacVariant.NO_PREFIX;
    public AesCtrHmacParameters parameters;
    public DetailInfo aesKey;
    public DetailInfo hmacKey;
    public Integer idRequirement;

    public LicenseStorage(int kind) {
        this(kind, null, null, null, null);
    }

    public void setKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size < 16) {
            throw new InvalidAlgorithmParameterException("Invalid key size " + size + "; only keys of at least 16 bytes are supported");
        }
        this.keySize = size;
    }

    public void setTagSize(int size) throws GeneralSecurityException {
        if (size < 10) {
            throw new GeneralSecurityException("Invalid tag size " + size + "; must be at least 10 bytes");
        }
        this.tagSize = size;
    }

    @SuppressWarnings("unchecked")
    public <T> T build() throws GeneralSecurityException {
        if (kind == 15) {
            if (parameters == null || aesKey == null || hmacKey == null) {
                throw new GeneralSecurityException("Cannot build without parameters and/or key material");
            }
            if (parameters.aesKeySize != ((KeyVariant) aesKey.value).keyBytes.length) {
                throw new GeneralSecurityException("AES key size mismatch");
            }
            if (parameters.hmacKeySize != ((KeyVariant) hmacKey.value).keyBytes.length) {
                throw new GeneralSecurityException("HMAC key size mismatch");
            }
            if (parameters.hasIdRequirement() != (idRequirement != null)) {
                throw new GeneralSecurityException("ID requirement does not match the parameters");
            }
            KeyVariant prefix = parameters.variant == KeyVariant.NO_PREFIX ? KeyVariantFactory.EMPTY_PREFIX
                    : parameters.variant == KeyVariant.CRUNCHY ? KeyVariantFactory.legacyPrefix(idRequirement)
                    : KeyVariantFactory.tinkPrefix(idRequirement);
            return (T) new ConfigHolder2(parameters, aesKey, hmacKey, prefix, idRequirement);
        }
        if (keySize == null || tagSize == null || hashType == null || outputPrefixType == null) {
            throw new GeneralSecurityException("Key size, tag size, hash type and variant must all be set");
        }
        int maxTag = hashType == HashAlgorithm2.SHA1 ? 20 : hashType == HashAlgorithm2.SHA224 ? 28
                : hashType == HashAlgorithm2.SHA256 ? 32 : hashType == HashAlgorithm2.SHA384 ? 48 : 64;
        if (tagSize > maxTag) {
            throw new GeneralSecurityException("Invalid tag size for " + hashType + "; at most " + maxTag + " bytes");
        }
        return (T) new KeysetDescriptor(keySize, tagSize, hashType, outputPrefixType);
    }

    @Override
    public Task<Object> then(Task<Object> task) {
        if (task.isSuccessful()) {
            return task;
        }
        switch (kind) {
            case 12: {
                // The plain request failed: with a verifier, fetch a token and send the request again
                // through the token continuation; without one the failure stands.
                FirebaseAuth auth = (FirebaseAuth) second;
                FirebaseAuth.TokenVerifier verifier;
                synchronized (auth) {
                    verifier = auth.tokenVerifier;
                }
                if (verifier == null) {
                    return task;
                }
                return verifier.fetchToken((String) third, false, (RecaptchaAction) first).continueWithTask((Continuation) fourth);
            }
            case 13:
                // A request sent with a token failed: send it once more with a freshly fetched token.
                return ((FirebaseAuth.TokenVerifier) second).fetchToken((String) first, true, (RecaptchaAction) third)
                        .continueWithTask((Continuation) fourth);
            default:
                return task;
        }
    }

    @Override
    public void onValue(String partialResult) {
        if (!((ActiveGuard) first).closed) {
            ((Consumer) second).accept(partialResult);
        }
    }

    @Override
    public void onMessage(String result) {
        if (!((ActiveGuard) first).closed) {
            ((Consumer) third).accept(result);
        }
    }

    @Override
    public void onError(String finalResult) {
        onMessage(finalResult);
    }

    @Override
    public void onError(IOException error) {
        ((ActiveGuard) first).release();
        ((Runnable) fourth).run();
    }
}
